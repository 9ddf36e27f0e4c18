/*
 * Shows scan records as a list of padded text rows, each holding a file name. Clicks and long
 * clicks hand that row's record to the two listeners given to the constructor. submitList replaces
 * the whole list and redraws every row.
 */
package com.ralvodor.fimantivirus.scan_details

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ScanDetailsAdapter(
    private val clickListener: ItemClickListener,
    private val longClickListener: ItemLongClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var records = emptyList<ScanRecord>()

    fun submitList(records: List<ScanRecord>) {
        this.records = records
        // There is no diffing, so every visible row is rebound after each submit.
        notifyDataSetChanged()
    }

    override fun getItemCount() = records.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 32, 32, 32) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = records[position]
        val row = holder.itemView as TextView
        row.text = record.fileName
        // Listeners are set again on every bind, so a recycled row reports the record it now
        // shows.
        row.setOnClickListener { clickListener.onClick(record) }
        row.setOnLongClickListener {
            longClickListener.onLongClick(record)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }
}
