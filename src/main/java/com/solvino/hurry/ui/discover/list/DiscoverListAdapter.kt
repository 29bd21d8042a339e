/*
 * Shows discovered events as cards in a RecyclerView, one inflated layout per row. Assigning items
 * swaps the whole list and redraws every row. Each bind fills the card from its event, starts an
 * entrance animation for the countdown and registers that countdown with the shared ticker.
 * Recycling a row unregisters it. Images load through Picasso, and a palette taken from the loaded
 * bitmap tints the card background. The add and website buttons pass clicks to listeners that the
 * owner sets.
 */
package com.solvino.hurry.ui.discover.list

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.count.dowsan.R
import com.solvino.hurry.model.annotation.Discoverer
import com.solvino.hurry.ui.views.CountdownCanvasView
import com.solvino.hurry.utils.AnimationTicker
import com.solvino.hurry.utils.ColorUtils.INSTANCE as ColorUtils
import com.solvino.hurry.utils.ScreenUtils
import com.solvino.hurry.utils.ValueListener
import com.solvino.hurry.utils.base.BaseViewHolder
import com.solvino.hurry.utils.dpToPx
import java.util.ArrayList
import java.util.Date

/**
 * The RecyclerView.Adapter for displaying the event information in details
 */
class DiscoverListAdapter(private val layoutInflater: LayoutInflater,
                          val context: Context,
                          val ticker: AnimationTicker) : RecyclerView.Adapter<BaseViewHolder>() {

    private var viewType = 0

    /**
     * Replaced as a whole; each assignment triggers a full rebind through notifyDataSetChanged.
     */
    var items: List<Discoverer.Event2> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Listener for when the add button of an item is clicked
     */
    private var itemClickListener: ValueListener? = null

    /**
     * Click listener for when clicking on the visit website button
     */
    var websiteClickListener: ((String) -> Unit)? = null

    fun setItemClickListener(itemClickListener: ValueListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        // Pairs with addTicker in bind, so a countdown leaves the ticker when its row is recycled.
        if (holder is DiscoverList_ViewHolder) ticker.removeTicker(holder.countdown)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every row reports the same view type, so the viewType argument is ignored and this one
        // layout is always inflated.
        val view = layoutInflater.inflate(R.layout.discover_list_item, parent, false)
        return DiscoverList_ViewHolder(view)
    }

    override fun onBindViewHolder(baseHolder: BaseViewHolder, position: Int) = baseHolder.bind()

    override fun getItemViewType(position: Int): Int = viewType

    override fun getItemCount(): Int = items.size

    inner class DiscoverList_ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        @BindView(R.id.title)
        lateinit var title: TextView

        @BindView(R.id.description)
        lateinit var description: TextView

        @BindView(R.id.date)
        lateinit var date: TextView

        @BindView(R.id.location)
        lateinit var location: TextView

        @BindView(R.id.addButton)
        lateinit var addButton: Button

        @BindView(R.id.websiteButton)
        lateinit var websiteButton: Button

        @BindView(R.id.container)
        lateinit var container: LinearLayout

        @BindView(R.id.image)
        lateinit var image: ImageView

        @BindView(R.id.countdown)
        lateinit var countdown: CountdownCanvasView

        @BindView(R.id.scrim)
        lateinit var scrim: View

        inner class RoundedOutlineProvider : ViewOutlineProvider() {
            /**
             * Uses the view's drawing rect with 8dp corners; together with clipToOutline in bind
             * it clips the card's children to the rounded shape.
             */
            override fun getOutline(view: View, outline: Outline) {
                val rect = Rect()
                view.getDrawingRect(rect)
                outline.setRoundRect(rect, 8.dpToPx())
            }
        }

        override fun bind() {
            // The position is read when the bind runs, so the row shows whichever event is
            // currently at that index.
            val event = items[adapterPosition]
            title.text = event.title
            // The countdown starts transparent and 100dp low. The animation below moves it by the
            // negative of that offset, back to 0, over 400ms after a 450ms delay.
            countdown.alpha = 0f
            countdown.translationY = 100.dpToPx()
            countdown.animate().alpha(1f).translationYBy(-countdown.translationY).setDuration(400).setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator()).setStartDelay(450).start()
            // Hidden on every bind and faded in only when the event has an image.
            scrim.alpha = 0f
            if (event.description.isNullOrBlank()) {
                description.visibility = View.GONE
            } else {
                description.visibility = View.VISIBLE
                description.text = event.description?.trim()
            }
            container.outlineProvider = RoundedOutlineProvider()
            container.clipToOutline = true
            // Runs after the text is set, because Linkify turns URLs in the current text into
            // clickable spans.
            Linkify.addLinks(description, Linkify.WEB_URLS)
            // Resets the default dark background so a recycled row does not keep the palette tint
            // of its previous event.
            container.background = ColorUtils.createRoundedBackground(0xFF222222.toInt(), true)
            date.text = ScreenUtils.dateFormat.format(Date(event.time))
            if (!event.location.isNullOrBlank()) {
                location.text = event.location
                location.visibility = View.VISIBLE
            } else {
                location.text = event.location
                location.visibility = View.GONE
            }
            countdown.setTime(event.time)
            ticker.addTicker(countdown)
            // Stops an earlier load for this reused view from filling it later. This matters most
            // on the no-image path, which never starts a new load.
            Picasso.with(context).cancelRequest(image)
            // Tints each button's start drawable white.
            location.compoundDrawablesRelative[0].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            websiteButton.compoundDrawablesRelative[0].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            addButton.compoundDrawablesRelative[0].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            // load image
            if (event.imageUrl != null) {
                // The scrim fades in over the image so the text stays readable.
                scrim.animate().alpha(1f).setDuration(400).setStartDelay(400).start()
                image.setImageDrawable(null)
                Picasso.with(context).load(event.imageUrl).into(image, object : Callback {
                    override fun onSuccess() {
                        val drawable = image.drawable
                        // The palette needs a bitmap; a drawable of any other type skips tinting.
                        val bitmap = (drawable as? BitmapDrawable)?.bitmap
                        if (bitmap != null) {
                            android.support.v7.graphics.Palette.from(bitmap).generate(object : android.support.v7.graphics.Palette.PaletteAsyncListener {
                                override fun onGenerated(palette: android.support.v7.graphics.Palette?) {
                                    val swatch = palette?.darkVibrantSwatch
                                    // A row rebound meanwhile shows another image and keeps its colour.
                                    if (swatch != null && image.drawable === drawable) {
                                        // The tint comes from the dark vibrant swatch: a darker
                                        // shade of it is found, then lightened by 80.
                                        val color = ColorUtils.lighten(ColorUtils.findDarkShade(swatch.rgb), 80)
                                        container.background = ColorUtils.createRoundedBackground(color, true)
                                    }
                                }
                            })
                        }
                    }

                    override fun onError() {
                    }
                })
            } else {
                image.setImageDrawable(null)
                // Without an image, the view is filled with the event's own colour.
                image.setBackgroundColor(event.color)
            }
            if (event.websiteUrl != null) {
                // Feed events get the view-website label; every other source gets the get-tickets
                // label.
                if (event.source == Discoverer.Event2.DiscoverySource.FEED) {
                    websiteButton.setText(R.string.view_website)
                } else {
                    websiteButton.setText(R.string.get_tickets)
                }
                websiteButton.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
                // text fields.
                websiteButton.visibility = View.INVISIBLE
            }
            websiteButton.setOnClickListener {
                websiteClickListener?.invoke(event.websiteUrl!!)
            }
            addButton.setOnClickListener {
                // adapterPosition is read when the click happens, so the listener gets the row's
                // current position rather than the one it had at bind time.
                itemClickListener?.onValueChanged(adapterPosition)
            }
        }

    }

}
