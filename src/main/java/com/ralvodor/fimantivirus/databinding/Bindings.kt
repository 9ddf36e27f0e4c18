/*
 * Wraps inflated layouts in binding classes. Each class looks up its views by id once, at
 * construction, and exposes them as fields. Most classes have an inflate companion that inflates
 * their layout and wraps the resulting view. StatusBlockBinding has none, because it wraps a view
 * already inside the result layout. The result binding builds four of these blocks from views with
 * different ids. BaseFragment receives these inflate functions and owns the binding's lifetime.
 */
package com.ralvodor.fimantivirus.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ralvodor.fimantivirus.R

// Written by hand: one class a layout.

class FragmentDashboardBinding(override val root: View) : ViewBinding {
    /**
     * findViewById returns a platform type. If an id is missing from the layout, assigning it to a
     * non-null property makes the constructor throw.
     */
    val lastScanText: TextView = root.findViewById(R.id.last_scan_text)
    val scanCountText: TextView = root.findViewById(R.id.scan_count_text)
    val deviceNameText: TextView = root.findViewById(R.id.device_name_text)
    val androidVersionText: TextView = root.findViewById(R.id.android_version_text)
    val quickScanButton: Button = root.findViewById(R.id.quick_scan_button)
    val deepScanButton: Button = root.findViewById(R.id.deep_scan_button)
    val linkText: TextView = root.findViewById(R.id.link_text)

    companion object {
        // With attachToParent true and a non-null parent, LayoutInflater returns the parent. root
        // would then be the container rather than the layout, so callers pass false.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDashboardBinding(inflater.inflate(R.layout.fragment_dashboard, parent, attachToParent))
    }
}

class FragmentScanProgressBinding(override val root: View) : ViewBinding {
    val progressText: TextView = root.findViewById(R.id.progress_text)
    val cancelButton: Button = root.findViewById(R.id.cancel_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentScanProgressBinding(inflater.inflate(R.layout.fragment_scan_progress, parent, attachToParent))
    }
}

class FragmentScanResultBinding(override val root: View) : ViewBinding {
    val statusCard: CardView = root.findViewById(R.id.status_card)
    val statusIcon: ImageView = root.findViewById(R.id.status_icon)
    val statusText: TextView = root.findViewById(R.id.status_text)
    /**
     * Each block looks up status_label and status_value inside its own view. The same ids in the
     * four blocks therefore resolve to four separate pairs.
     */
    val totalBlock = StatusBlockBinding(root.findViewById(R.id.total_block))
    val virusBlock = StatusBlockBinding(root.findViewById(R.id.virus_block))
    val infoVirusesArrow: TextView = root.findViewById(R.id.info_viruses_arrow)
    val puaBlock = StatusBlockBinding(root.findViewById(R.id.pua_block))
    val benignBlock = StatusBlockBinding(root.findViewById(R.id.benign_block))
    val doneBtn: Button = root.findViewById(R.id.done_btn)
    val moreBtn: Button = root.findViewById(R.id.more_btn)
    val ignoreBtn: Button = root.findViewById(R.id.ignore_btn)
    val deleteBtn: Button = root.findViewById(R.id.delete_btn)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentScanResultBinding(inflater.inflate(R.layout.fragment_scan_result, parent, attachToParent))
    }
}

class StatusBlockBinding(override val root: View) : ViewBinding {
    /**
     * The same view as root, under a name that matches the card in the layout.
     */
    val statusCard = root
    val statusLabel: TextView = root.findViewById(R.id.status_label)
    val statusValue: TextView = root.findViewById(R.id.status_value)
}

class FragmentScanDetailsBinding(override val root: View) : ViewBinding {
    val backButton: Button = root.findViewById(R.id.back_button)
    val emptyText: TextView = root.findViewById(R.id.empty_text)
    /**
     * The details list, filled by ScanDetailsAdapter.
     */
    val scanDetailsList: RecyclerView = root.findViewById(R.id.scan_details_list)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentScanDetailsBinding(inflater.inflate(R.layout.fragment_scan_details, parent, attachToParent))
    }
}
