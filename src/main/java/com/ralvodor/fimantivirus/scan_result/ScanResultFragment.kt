/*
 * Shows a summary screen built from the scan results held in the activity-scoped MainViewModel:
 * the total scanned, the virus and PUA counts, and a red or green status. onCreateView must run
 * first, because it locks the activity and fetches the view model that onViewCreated reads. The
 * hasVirus flag decides which buttons are visible and which colour and icon are used. Each button
 * gets a ResultClickListener with its own code from 0 to 4.
 */
package com.ralvodor.fimantivirus.scan_result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.ralvodor.fimantivirus.MainActivity
import com.ralvodor.fimantivirus.MainViewModel
import com.ralvodor.fimantivirus.R
import com.ralvodor.fimantivirus.base.BaseFragment
import com.ralvodor.fimantivirus.databinding.FragmentScanResultBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ScanResultFragment : BaseFragment<FragmentScanResultBinding>(FragmentScanResultBinding::inflate) {

    lateinit var mainViewModel: MainViewModel

    var hasVirus = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A result is a virus when vt_detection is above 5, so detections of 6 and 3 give true.
        // The non-null assertion throws if scanResults has never been set.
        hasVirus = mainViewModel.scanResults.value!!
            .count { it.hashRecord.vt_detection > 5 } > 0

        binding.totalBlock.statusValue.text = mainViewModel.totalScanned.value.toString()
        binding.totalBlock.statusLabel.text = "Total scanned"

        // Virus results are grouped by file name, so two results with vt_detection 7 for the same
        // fileName show as 1.
        binding.virusBlock.statusValue.text = mainViewModel.scanResults.value!!
            .filter { it.hashRecord.vt_detection > 5 }
            .groupBy { it.fileName }
            .size.toString()
        binding.virusBlock.statusLabel.text = "Viruses"

        // Показать стрелку только если есть вирусы
        binding.infoVirusesArrow.visibility = if (hasVirus) View.VISIBLE else View.GONE
        if (hasVirus) {
            // Code 4 is attached to the virus card only when there are viruses, so the card is not
            // clickable on a clean result.
            binding.virusBlock.statusCard.setOnClickListener(ResultClickListener(this, 4))
        }

        // A result with vt_detection of 5 or less counts as a PUA.
        binding.puaBlock.statusValue.text = mainViewModel.scanResults.value!!
            .count { it.hashRecord.vt_detection <= 5 }.toString()
        binding.puaBlock.statusLabel.text = "PUA"

        // The benign count is always shown as 0 and is not taken from the results.
        binding.benignBlock.statusValue.text = "0"
        binding.benignBlock.statusLabel.text = "Benign"

        // Кнопка Done показывается только если вирусов нет
        binding.doneBtn.visibility = if (hasVirus) View.GONE else View.VISIBLE
        // Кнопки More/Ignore/Delete показываются только если есть вирусы
        binding.moreBtn.visibility = if (hasVirus) View.VISIBLE else View.GONE
        binding.ignoreBtn.visibility = if (hasVirus) View.VISIBLE else View.GONE
        binding.deleteBtn.visibility = if (hasVirus) View.VISIBLE else View.GONE

        // One colour is chosen here and reused for the virus block, the status text and the status
        // card.
        val statusColor = ContextCompat.getColor(requireContext(), if (hasVirus) R.color.red else R.color.green)

        // Without viruses the virus block keeps the text colour set by its layout.
        if (hasVirus) {
            binding.virusBlock.statusValue.setTextColor(statusColor)
            binding.virusBlock.statusLabel.setTextColor(statusColor)
        }

        binding.statusText.text = if (!hasVirus) "No virus detected" else "Virus detected"
        binding.statusText.setTextColor(statusColor)
        binding.statusCard.setCardBackgroundColor(statusColor)
        val iconRes = if (hasVirus) R.drawable.bg_virus_detected else R.drawable.bg_virus_not_detected
        binding.statusIcon.setImageResource(iconRes)

        // All four listeners are attached every time, and visibility alone controls which buttons
        // the user can reach.
        binding.doneBtn.setOnClickListener(ResultClickListener(this, 0))
        binding.ignoreBtn.setOnClickListener(ResultClickListener(this, 1))
        binding.moreBtn.setOnClickListener(ResultClickListener(this, 2))
        binding.deleteBtn.setOnClickListener(ResultClickListener(this, 3))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setLocked(true)
        // The ViewModel is scoped to the activity, so every fragment that requests it this way
        // gets the same instance and its results.
        mainViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
