/*
 * Shows the home screen: two buttons that open the scan-progress destination, one for a quick scan
 * and one for a deep scan, plus the time of the last scan, the number of scans and a short
 * description of the device. The scan figures come from the host MainActivity and the device
 * details come from Build. Everything is wired in onViewCreated, once the binding exists. The
 * companion showDialog is separate: it builds a non-cancelable dialog that any FragmentActivity
 * can raise, and it runs the given callback only when the restart button is pressed.
 */
package com.ralvodor.fimantivirus.dashboard

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import com.ralvodor.fimantivirus.MainActivity
import com.ralvodor.fimantivirus.R
import com.ralvodor.fimantivirus.base.BaseFragment
import com.ralvodor.fimantivirus.databinding.FragmentDashboardBinding
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class DashboardFragment : BaseFragment<FragmentDashboardBinding>(
    FragmentDashboardBinding::inflate
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setBackButtonVisible(false)

        binding.quickScanButton.setOnClickListener {
            // The navigation argument says whether the scan is deep: false here for the quick
            // scan, true from the deep-scan button below.
            findNavController().navigate(DashboardFragmentDirections.actionGoToScanProgress(false))
        }

        binding.deepScanButton.setOnClickListener {
            findNavController().navigate(DashboardFragmentDirections.actionGoToScanProgress(true))
        }

        // The pair is read as follows: first is the last scan time in epoch milliseconds, and
        // second is the number of scans shown below.
        val statsData = (activity as MainActivity).getScanStats()

        // A time of 0 means no scan has been recorded. Any other value becomes an abbreviated
        // relative phrase with minute resolution, for example a scan two hours earlier reads as "2
        // hr. ago".
        val lastScanDate = if (statsData.first == 0L) {
            "Never"
        } else {
            DateUtils.getRelativeTimeSpanString(
                statsData.first,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
            ).toString()
        }
        binding.lastScanText.text = lastScanDate

        binding.scanCountText.text = statsData.second.toString()
        // Without LinkMovementMethod, links in linkText would render but not react to taps.
        binding.linkText.setMovementMethod(LinkMovementMethod.getInstance())

        val manufacturer = Build.MANUFACTURER.capitalize(Locale.getDefault())
        val model = Build.MODEL
        val release = Build.VERSION.RELEASE
        val sdkInt = Build.VERSION.SDK_INT

        // This avoids repeating the maker's name. For example, manufacturer "Maker" with model
        // "X1" gives "Maker X1", while a model already named "maker X1" is kept as it is, because
        // the comparison ignores case.
        val deviceName = if (model.startsWith(manufacturer, ignoreCase = true)) {
            model
        } else {
            "$manufacturer $model"
        }

        binding.deviceNameText.text = deviceName
        binding.androidVersionText.text = "Android $release (SDK $sdkInt)"
    }

    companion object {
        fun showDialog(activity: FragmentActivity, callback: () -> Unit) {
            val view = LayoutInflater.from(activity).inflate(R.layout.update_alert_dialog, null)
            val alertDialog = AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create()
            // Color 0 is fully transparent, so only the shape drawn by the inflated layout is
            // visible, not the dialog's default frame.
            alertDialog.window?.setBackgroundDrawable(0.toDrawable())

            // The dialog cannot be cancelled by back press or an outside touch, so these two
            // buttons are the only way to close it. Restart dismisses the dialog before running
            // the callback; later only dismisses it.
            view.findViewById<Button>(R.id.btnRestart).setOnClickListener {
                alertDialog.dismiss()
                callback()
            }

            view.findViewById<Button>(R.id.btnLater).setOnClickListener {
                alertDialog.dismiss()
            }

            alertDialog.show()
        }
    }
}
