/*
 * Lists recent scan records from the activity-scoped MainViewModel and lets the user act on a
 * record's file. The view model is fetched in onCreateView, so it exists before onViewCreated
 * observes recentScanDetails. Each emission is handed to the adapter, and an empty-state label is
 * toggled to match. Tapping or long-pressing a row opens a bottom sheet that shows the file name
 * and path, with buttons that pass the record's URI to FileDeleter or FileOpener.
 */
package com.ralvodor.fimantivirus.scan_details

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.ralvodor.fimantivirus.MainActivity
import com.ralvodor.fimantivirus.MainViewModel
import com.ralvodor.fimantivirus.R
import com.ralvodor.fimantivirus.base.BaseFragment
import com.ralvodor.fimantivirus.databinding.FragmentScanDetailsBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import dagger.hilt.android.AndroidEntryPoint
import androidx.recyclerview.widget.DefaultItemAnimator
import java.io.File

@AndroidEntryPoint
class ScanDetailsFragment : BaseFragment<FragmentScanDetailsBinding>(
    FragmentScanDetailsBinding::inflate
) {
    /**
     * This is assigned in onViewCreated before the observer is registered, so filterAdapter never
     * runs on an uninitialized adapter.
     */
    private lateinit var scanDetailsAdapter: ScanDetailsAdapter

    override fun onResume() {
        super.onResume()
        Handler(Looper.getMainLooper()).postDelayed(
            {
            },
            5000
        )
    }

    private lateinit var mainViewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping the view model to requireActivity() gives every fragment of the activity the
        // same instance, including ScanProgressFragment, so the scan results are shared between
        // them.
        mainViewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setBackButtonVisible(true)

        // A click and a long click both open the same file dialog for the item's URI.
        scanDetailsAdapter =
            ScanDetailsAdapter(
                ItemClickListener { item ->
                    showFilePathDialog(item.fileUri)
                },
                ItemLongClickListener { item ->
                    showFilePathDialog(item.fileUri)
                }
            )

        binding.scanDetailsList.apply {
            itemAnimator = DefaultItemAnimator()
            adapter = scanDetailsAdapter
        }

        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed, so
        // binding is never touched without a view.
        mainViewModel.recentScanDetails.observe(viewLifecycleOwner, DetailsListener { recentScanDetails ->
            filterAdapter(recentScanDetails)
        })

        binding.backButton.setOnClickListener { findNavController().navigate(ScanDetailsFragmentDirections.actionGoToDashboard()) }
    }

    private fun filterAdapter(allScans: List<ScanRecord>) {
        scanDetailsAdapter.submitList(allScans)
        // The empty text is shown only when the adapter reports no items, and hidden as soon as
        // there is at least one.
        binding.emptyText.visibility = if (scanDetailsAdapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    private fun showFilePathDialog(fileUri: String) {
        val dialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.details_alert_dialog, null)

        val fileNameTextView = view.findViewById<TextView>(R.id.dialog_file_name)
        val fileNameInput = view.findViewById<EditText>(R.id.dialog_input_file_name)
        val deleteButton = view.findViewById<Button>(R.id.dialog_close_btn)
        val openFileButton = view.findViewById<Button>(R.id.dialog_open_btn)

        // A TextView must be selected for a marquee ellipsize to scroll, if the layout sets one,
        // so long names can still be read.
        fileNameTextView.isSelected = true

        val filePath = fileUri.toUri().path ?: "$fileUri не найден"

        // For example, "/sdcard/a.apk" gives "a": the directory and the last extension are
        // dropped.
        val fileName = File(filePath).nameWithoutExtension
        fileNameTextView.text = fileName

        fileNameInput.setText(filePath)

        // Deletion receives the original URI string, not the derived path, and the sheet closes
        // afterwards.
        deleteButton.setOnClickListener {
            FileDeleter().deleteFile(this.requireContext(), fileUri)

            dialog.dismiss()
        }

        // Opening the file leaves the sheet open, so the user can still delete the file
        // afterwards.
        openFileButton.setOnClickListener {
            FileOpener().openFile(this.requireContext(), fileUri)
        }

        dialog.setContentView(view)
        dialog.show()
    }
}
