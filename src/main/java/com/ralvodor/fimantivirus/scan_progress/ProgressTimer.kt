package com.ralvodor.fimantivirus.scan_progress

import android.os.CountDownTimer
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.ralvodor.fimantivirus.R

// Shows the progress; opens the result screen once the scan has published its results.
class ProgressTimer(private val fragment: ScanProgressFragment) : CountDownTimer(Long.MAX_VALUE / 2, 100) {

    init {
        fragment.mainViewModel.setProgress(0)
    }

    override fun onTick(millisUntilFinished: Long) {
        val navController = fragment.findNavController()
        // Once Cancel has left the screen, a pending tick does nothing.
        if (navController.currentDestination?.id != R.id.scanProgressFragment) return
        val viewModel = fragment.mainViewModel
        val finished = !viewModel.scanning && viewModel.scanResults.value != null
        // One point per 100 ms tick, held at 99 until the results are in: 99 is reached after
        // about 9.9 s.
        viewModel.setProgress(if (finished) 100 else minOf(99, viewModel.progress.value!! + 1))
        fragment.binding.progressText.text = "${viewModel.progress.value}%"
        if (finished) {
            cancel()
            viewModel.setScanFinished(true)
            navController.navigate(R.id.action_go_to_scan_result)
        }
    }

    /**
     * Never reached in practice. The countdown is Long.MAX_VALUE / 2 ms, halved so that the start
     * time plus it doesn't overflow. The timer ends only through cancel().
     */
    override fun onFinish() {}
}

object ScanProgressFragmentDirections {
    fun actionGoToDashboard() = ActionOnlyNavDirections(R.id.action_go_to_dashboard)
}
