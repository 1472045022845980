/*
 * Fills a RecyclerView of nine fixed slots from a list of radar cards and picks a front or back
 * layout from each card's isFront flag. setCards replaces the backing list, getItemViewType
 * decides which layout onCreateViewHolder inflates, and onBindViewHolder sizes, binds and wires
 * taps to one of two callbacks.
 */
package com.cyviren.compass.radar.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.radar.domain.RadarCardResponse

/**
 * Always shows nine slots. View type 0 inflates the front layout and type 1 the back layout; slots
 * with no card use type 2, which also inflates the back layout but is never bound.
 */
class RadarCardAdapter(
    private val cardDimensionPair: Pair<Int, Int>? = null,
    private val onCardBackClick: (View, Int, RadarCardResponse) -> Unit = { _, _, _ -> },
    private val onCardFrontClick: (Int, RadarCardResponse) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // getItemId returns the position, so a slot keeps its id whichever card fills it.
        setHasStableIds(true)
    }

    private val cards = mutableListOf<RadarCardResponse>()

    @SuppressLint("NotifyDataSetChanged")
    fun setCards(newCards: List<RadarCardResponse>) {
        this.cards.clear()
        // Each notify call makes the RecyclerView rebind every slot against the list as it stands.
        notifyDataSetChanged()
        this.cards.addAll(newCards)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // With four cards set, positions 4 through 8 fall past the list and take this branch.
        val card = cards.getOrNull(position) ?: return 2
        return if (card.isFront) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Slots without a card return here, so this call gives them no sizing, binding or click
        // listener.
        val cardInfo = cards.getOrNull(position) ?: return
        // Width and height change only when cardDimensionPair is given; otherwise the inflated
        // params stay as they are.
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
            if (cardDimensionPair != null) {
                width = cardDimensionPair.first
                height = cardDimensionPair.second
            }
        }
        when (getItemViewType(position)) {
            // The as? casts make a holder of the other class bind nothing instead of throwing.
            1 -> (holder as? CardBackViewHolder)?.bind(cardInfo)
            else -> (holder as? CardFrontViewHolder)?.bind(cardInfo)
        }
        holder.itemView.setOnClickListener {
            // isFront is read when the tap happens, not at bind time, so flipping it on the same
            // card changes which callback fires.
            if (cardInfo.isFront) {
                onCardFrontClick(position, cardInfo)
            } else {
                onCardBackClick(it, position, cardInfo)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.radar_card_front_layout, parent, false)
                CardFrontViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.radar_card_back_layout, parent, false)
                CardBackViewHolder(view)
            }
        }
    }

    // Fixed number of slots; positions without a card are skipped when binding
    override fun getItemCount(): Int = 9

    override fun getItemId(position: Int): Long = position.toLong()
}
