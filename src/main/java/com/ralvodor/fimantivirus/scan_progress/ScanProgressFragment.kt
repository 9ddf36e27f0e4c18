/*
 * Runs the scan screen. A ProgressTimer and a ScanStartCoroutine are both given this fragment, and
 * the coroutine is launched in lifecycleScope. The timer starts when the view is created, is
 * cancelled in onPause and is started again in onResume. The cancel button navigates back to the
 * dashboard and resets the scan state kept in the shared MainViewModel.
 */
package com.ralvodor.fimantivirus.scan_progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ralvodor.fimantivirus.MainActivity
import com.ralvodor.fimantivirus.MainViewModel
import com.ralvodor.fimantivirus.base.BaseFragment
import com.ralvodor.fimantivirus.databinding.FragmentScanProgressBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ScanProgressFragment : BaseFragment<FragmentScanProgressBinding>(
    FragmentScanProgressBinding::inflate
) {
    lateinit var mainViewModel: MainViewModel

    /**
     * Kept across view recreations; it is null only before the first onViewCreated.
     */
    private var countDownTimer: ProgressTimer? = null

    private var progress = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as MainActivity).setBackButtonVisible(false)
        mainViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (countDownTimer == null) {
            countDownTimer = ProgressTimer(this)
        }
        countDownTimer?.cancel()
        countDownTimer?.start()

        // If the argument is missing, the screen falls back to a quick scan.
        val isDeepScan = arguments?.getBoolean("is_deep_scan", false) ?: false

        lifecycleScope.launch {
            // The coroutine is given the negated flag, so true here means a quick scan. It is
            // bound to the fragment's lifecycle, not the view's.
            ScanStartCoroutine(this@ScanProgressFragment, !isDeepScan)()
        }

        binding.cancelButton.setOnClickListener {
            findNavController().navigate(ScanProgressFragmentDirections.actionGoToDashboard())
            // These resets set progress to 0, clear the scanned files and mark the scan
            // unfinished, so the next visit starts from a clean state.
            mainViewModel.cancelFinish()
            mainViewModel.setProgress(0)
            mainViewModel.resetScannedFiles()
            mainViewModel.setScanFinished(false)
        }
    }

    override fun onPause() {
        super.onPause()

        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()

        countDownTimer?.cancel()
        countDownTimer?.start()
    }
}
