/*
 * Feeds a RecyclerView with a fixed title row, a filter bar, one row per requested permission, and
 * then the events left after the current filter and sort. setEvents keeps the raw list in
 * allEvents and derives filteredEvents from it. Tapping a tab in the filter bar recomputes
 * filteredEvents from allEvents and redraws every row. Positions map to list indices by
 * subtracting the two header rows and the permission rows, and a null entry in the event list
 * becomes an ad row. Each event's span size picks between the big and small event layouts.
 */
package com.solvino.hurry.ui.discover.explore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.count.dowsan.R;
import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.entity.EventType;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.utils.ScreenUtils;
import com.solvino.hurry.utils.api.LocationHelper;
import com.solvino.hurry.utils.base.BaseViewHolder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The adapter for showing the list of events in the "discover" screen.
 *
 * It allows the filtering and ordering of events by different methods, while
 * also being able to handle permission requests.
 */
public final class DiscoverAdapter extends RecyclerView.Adapter {

    /**
     * How the events list will be filtered.
     */
    public enum EventFilter {
        ALL,
        CALENDAR,
        CONCERT,
        BIRTHDAY,
        /**
         * Selects events whose source is FEED; the filter bar pairs this value with its filterTop
         * tab.
         */
        POPUAR;

        /**
         * Returns whether this event should be shown.
         * @param event the event we are checking
         * @return true if we should show it
         */
        public boolean shouldShow(Discoverer.Event2 event) {
            // ALL passes everything, ad placeholders (null) included; every other filter matches
            // on exactly one field of an event. CALENDAR and POPUAR check where the event came
            // from, while CONCERT and BIRTHDAY check its type.
            return this == ALL || event != null && (
                    (this == CALENDAR && event.getSource() == Discoverer.Event2.DiscoverySource.CALENDAR) ||
                    (this == CONCERT && event.getType() == EventType.CONCERT) ||
                    (this == BIRTHDAY && event.getType() == EventType.BIRTHDAY) ||
                    (this == POPUAR && event.getSource() == Discoverer.Event2.DiscoverySource.FEED));
        }

        /**
         * Returns the score of the event.
         * This determines the order that things appear in.
         * @param index default index
         * @param event the event to show
         * @return the computed score, higher scores being shown first
         */
        public long getScore(int index, Discoverer.Event2 event) {
            // Example under ALL: events at list indices 0, 1 and 2 score 0, -1 and -2, and the
            // descending sort keeps them in list order.
            if (this == ALL ||
                    this == CONCERT) {
                return -(long) index;
            } else if (this == CALENDAR ||
                    this == BIRTHDAY ||
                    this == POPUAR) {
                // Negating the timestamp puts earlier events first: timestamps 3000 and 5000 score
                // -3000 and -5000, so 3000 is shown first. shouldShow has already removed null
                // entries for these three filters, so getTimestamp is only called on real events.
                return -event.getTimestamp();
            }
            return -(long) index;
        }
    }

    /**
     * A row inviting the user to grant one group of permissions. Its text and icon depend on
     * whether that group is the location permission array.
     */
    public final class Permission_ViewHolder extends BaseViewHolder {
        @BindView(R.id.title) public TextView title;
        @BindView(R.id.icon) public ImageView icon;
        @BindView(R.id.container) public RelativeLayout container;
        public Permission_ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            container.setBackground(ColorUtils.INSTANCE.createRippleDrawable((Context)activity, ScreenUtils.INSTANCE.getThemeColor((Context)activity, R.attr.permissionBackground), true));

            // Permission rows start at adapter position 2, right after the title and filter rows,
            // so position 2 reads permissions index 0.
            String[] permission = permissions.get(getAdapterPosition()-2);

            // Intrinsics.areEqual falls back to equals, which for arrays compares identity. This
            // branch is taken only when the stored array is the very object returned here; any
            // other array gets the calendar wording.
            if (Intrinsics.areEqual(permission, LocationHelper.PermissionHelper.Companion.getLocationPermissions())) {
                title.setText(R.string.discover_events_near_you);
                icon.setImageResource(R.drawable.ic_location_on_black_24dp);
            } else {
                title.setText(R.string.find_events_from_your_calendar);
                icon.setImageResource(R.drawable.ic_today_black_24dp);
            }

            icon.setColorFilter(activity.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);

            // The click reports the array captured at bind time, and does nothing while no
            // listener is set.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onPermissionClick(permission);
                    }
                }
            });
        }
    }

    /**
     * A row for a real event, used with both the big and small layouts. Binding fills the text,
     * loads the image and, in light mode, tints the card with a colour taken from that image.
     */
    public final class Discover_Event_ViewHolder extends BaseViewHolder {
        @BindView(R.id.title) public TextView title;
        @BindView(R.id.description) public TextView description;
        @BindView(R.id.icon) public ImageView icon;
        @BindView(R.id.container) public RelativeLayout container;

        public Discover_Event_ViewHolder(View itemView) {
            super(itemView);
        }

        public final ImageView getIcon() {
            return icon;
        }

        public final RelativeLayout getContainer() {
            return container;
        }

        @Override
        public void bind() {
            // Rows bound within 500 ms of setEvents grow from zero scale. The start delay cycles
            // through 0, 100, 200 and 300 ms by position; for example, position 6 waits 200 ms, so
            // neighbouring cards appear in a staggered wave.
            if (System.currentTimeMillis() < animationDeadline) {
                container.setScaleX(0);
                container.setScaleY(0);

                container.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(300)
                        .setStartDelay(getAdapterPosition()%4 * 100)
                        .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                        .start();
            }

            // getItemViewType sends null slots to the ad holder, so the entry read here is a real
            // event.
            final Discoverer.Event2 event = filteredEvents.get(toEventIndex(getAdapterPosition()));

            // Clipping to the 8 dp rounded outline keeps the ripple and the image inside the
            // card's corners.
            container.setClipToOutline(true);
            container.setOutlineProvider(new EventOutlineProvider());
            container.setBackground(ColorUtils.INSTANCE.createRippleDrawable((Context)activity, activity.getResources().getColor(R.color.permission_background), true));

            title.setTextColor(Color.WHITE);
            description.setTextColor(activity.getResources().getColor(R.color.countdownTextLight));
            title.setText(event.getTitle());
            // An event with two or more nearby events shows their count instead of its own date;
            // with one or none it falls back to the formatted timestamp.
            if (event.getNearbyEvents() != null && event.getNearbyEvents().size() > 1) {
                description.setText(activity.getResources().getString(R.string.amount_events_near_you, event.getNearbyEvents() != null ? event.getNearbyEvents().size() : 0));
            } else {
                description.setText(ScreenUtils.INSTANCE.getDateFormat().format(new Date(event.getTimestamp())));
            }

            // A recycled row may still have a Picasso load pending for its previous event.
            // Cancelling it stops that older image from landing on this row.
            Picasso.with((Context)activity).cancelRequest(icon);

            if (event.getImageUrl() != null) {
                // Clearing the icon first keeps the previous event's picture from showing while
                // the new one loads.
                icon.setImageDrawable(null);
                Picasso.with((Context)activity)
                        .load(event.getImageUrl())
                        .into(icon, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Tinting happens only in light mode; otherwise the ripple
                                // background set above stays.
                                if (Prefs.INSTANCE.isEnabled((Context)activity, Prefs.INSTANCE.getLightMode())) {
                                    Drawable drawable = getIcon().getDrawable();
                                    // A drawable that is not a BitmapDrawable gives no bitmap, and
                                    // the tint is skipped.
                                    Bitmap bitmap = (drawable instanceof BitmapDrawable) ? ((BitmapDrawable)drawable).getBitmap() : null;
                                    if (bitmap != null) {
                                        android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                                            @Override
                                            public final void onGenerated(android.support.v7.graphics.Palette palette) {
                                                Intrinsics.checkParameterIsNotNull(palette, "palette");
                                                android.support.v7.graphics.Palette.Swatch swatch = palette.getVibrantSwatch();
                                                // A row rebound meanwhile shows another image and keeps its colour.
                                                if (swatch != null && getIcon().getDrawable() == drawable) {
                                                    // findLightShade lifts the vibrant colour until it
                                                    // is bright, and darken then lowers it by 80. The
                                                    // result becomes a rounded background that replaces
                                                    // the ripple set during binding.
                                                    int color = findLightShade(swatch.getRgb());
                                                    color = ColorUtils.INSTANCE.darken(color, 80);
                                                    getContainer().setBackground(ColorUtils.INSTANCE.createRoundedBackground(color, true));
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            // A failed load leaves the icon empty and the default background in
                            // place.
                            @Override
                            public void onError() {

                            }
                        });
            } else {
                // Without an image URL, the icon shows the event's own colour as a flat fill.
                icon.setImageDrawable(null);
                icon.setBackgroundColor(event.getColor());
            }

            // The position is read again at click time, because the row may have moved since it
            // was bound.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onEventImageClick(filteredEvents.get(toEventIndex(getAdapterPosition())), getIcon());
                    }
                }
            });
        }
    }

    /**
     * A row for a null placeholder in the event list. It reuses the small event layout but shows
     * the ad badge, and it sets no title, description or image.
     */
    public final class Ad_ViewHolder extends BaseViewHolder {
        @BindView(R.id.title) public TextView title;
        @BindView(R.id.description) public TextView description;
        @BindView(R.id.icon) public ImageView icon;
        @BindView(R.id.container) public RelativeLayout container;
        @BindView(R.id.adIcon) public TextView adIcon;
        public Ad_ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            if (System.currentTimeMillis() < animationDeadline) {
                container.setScaleX(0);
                container.setScaleY(0);

                container.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(300)
                        .setStartDelay(getAdapterPosition()%4 * 100)
                        .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                        .start();
            }

            adIcon.setVisibility(View.VISIBLE);

            container.setClipToOutline(true);
            container.setOutlineProvider(new AdOutlineProvider());
            container.setVisibility(View.VISIBLE);

            container.setBackground(ColorUtils.INSTANCE.createRippleDrawable((Context)activity, activity.getResources().getColor(R.color.bottom_bar), true));

            title.setTextColor(Color.WHITE);
            description.setTextColor(activity.getResources().getColor(R.color.countdownTextLight));

            // Drops any image load still attached to this recycled icon view.
            Picasso.with((Context)activity).cancelRequest(icon);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Ad rows hold null in filteredEvents, so the listener receives a null
                        // event together with the icon view.
                        itemClickListener.onEventImageClick(filteredEvents.get(toEventIndex(getAdapterPosition())), getIcon());
                    }
                }
            });
        }

        public final ImageView getIcon() {
            return icon;
        }
    }

    /**
     * A static header at position 0. Its layout carries all of its content, so binding has nothing
     * to fill.
     */
    public final class TitleViewHolder extends BaseViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
        }
    }

    /**
     * The bar of five filter tabs at position 1. The active filter's tab is drawn opaque and the
     * others at half opacity.
     */
    public final class Filters_ViewHolder extends BaseViewHolder {
        @BindView(R.id.filterAll) public TextView filterAll;
        @BindView(R.id.filterCalendar) public TextView filterCalendar;
        @BindView(R.id.filterConcert) public TextView filterConcert;
        @BindView(R.id.filterBirthday) public TextView filterBirthday;
        @BindView(R.id.filterTop) public TextView filterTop;

        private final TextView[] filterViews;
        /**
         * Must stay index-aligned with filterViews: entry i is the filter for the i-th tab view.
         */
        private final EventFilter[] filterTypes = new EventFilter[]{
                EventFilter.ALL,
                EventFilter.CALENDAR,
                EventFilter.CONCERT,
                EventFilter.BIRTHDAY,
                EventFilter.POPUAR
        };

        public Filters_ViewHolder(View itemView) {
            super(itemView);

            // Built after super returns, so it relies on the bound view fields already being set
            // by then; otherwise the array would hold nulls and bind would fail on setTag.
            filterViews = new TextView[]{
                    filterAll,
                    filterCalendar,
                    filterConcert,
                    filterBirthday,
                    filterTop
            };
        }

        @Override
        public void bind() {
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tab carries its filter in its view tag, set in the loop below, so one
                    // listener serves all five tabs.
                    Object tag = view.getTag();
                    EventFilter filterType = tag instanceof EventFilter ? (EventFilter) tag : null;
                    if (filterType != null) {
                        filter = filterType;
                        // Re-filtering always starts from allEvents, so switching back to ALL
                        // restores every event. The full redraw also rebinds this bar, which moves
                        // the highlight.
                        filteredEvents = new ArrayList<>(filterAndSortEvents(allEvents));
                        notifyDataSetChanged();
                    }
                }
            };

            int i = 0;
            for (TextView filterView : filterViews) {
                // Tag and listener are reapplied on every bind, so a recycled bar always matches
                // the current filter.
                filterView.setTag(filterTypes[i]);
                filterView.setOnClickListener(click);

                if (filter == filterTypes[i]) {
                    filterView.setAlpha(1.0f);
                } else {
                    filterView.setAlpha(0.5f);
                }

                i++;
            }
        }
    }

    private Activity activity;
    /**
     * The current filter. Only a tap in the filter bar changes it, and setEvents applies it to
     * each new event list.
     */
    private EventFilter filter = EventFilter.ALL;
    private DiscoverItemListener itemClickListener;
    /**
     * Each entry is one group of permission names and becomes one permission row; setPermissions
     * replaces the whole list.
     */
    private List<String[]> permissions = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Never assigned, so it stays 0, which is distinct from the other five type values 1 to 5.
     */
    private int titleType;
    private final int permissionType = 1;
    private final int bigEventType = 2;
    private final int smallEventType = 3;
    private final int adType = 4;
    private final int filtersType = 5;
    /**
     * Wall-clock time until which newly bound event and ad rows play the grow animation; it is set
     * 500 ms after each setEvents call.
     */
    private long animationDeadline;
    /**
     * The unfiltered copy kept by setEvents. Every filter change recomputes filteredEvents from
     * this list.
     */
    private ArrayList<Discoverer.Event2> allEvents = new ArrayList<>();
    /**
     * What the event rows actually show, in display order; null entries mark ad slots.
     */
    private ArrayList<Discoverer.Event2> filteredEvents = new ArrayList<>();

    public DiscoverAdapter(LayoutInflater layoutInflater, Activity context) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "layoutInflater");
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.layoutInflater = layoutInflater;
        this.activity = context;
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Gets the actual index the event is based on its index in the adapter.
     * Two items are taken up by the title and the filters, then
     * all the permissions themselves.
     * @param index the index in the recycler view
     * @return its index in the events list
     */
    public final int toEventIndex(int index) {
        // Example: with 3 permission rows, adapter position 7 maps to event index 7 - (2 + 3) = 2.
        // Header and permission positions give negative results.
        return index - (2 + permissions.size());
    }

    /**
     * The light counterpart of ColorUtils.findDarkShade: lightens in 8% steps until the luminance
     * reaches 200 (of 255); white when even 400% does not get there.
     */
    private static int findLightShade(int color) {
        // At most 50 tries: 8%, 16% and so on up to 400%.
        for (int percent = 8; percent <= 400; percent += 8) {
            int shade = ColorUtils.INSTANCE.lighten(color, percent);
            if (ColorUtils.INSTANCE.getLuminance(shade) >= 200) {
                return shade;
            }
        }
        return Color.WHITE;
    }

    public final void setPermissions(List<String[]> permissions) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        // The caller's list is kept as the same object, not copied, so the caller should call this
        // method again after changing its contents, rather than editing the list in place.
        this.permissions = permissions;
        notifyDataSetChanged();
    }

    /**
     * Filters and sorts the given list of events.
     * @param lists the unfiltered list from the source
     * @return the filtered list that we should show
     */
    private List<Discoverer.Event2> filterAndSortEvents(List<Discoverer.Event2> lists) {
        // Keeps only the entries the current filter accepts; under ALL this includes the null ad
        // placeholders.
        Collection<Discoverer.Event2> shownEvents = new ArrayList<>();
        for (Discoverer.Event2 event : lists) {
            if (filter.shouldShow(event)) {
                shownEvents.add(event);
            }
        }
        // compare(first, second) weighs second's score against first's, which sorts by descending
        // score. Kotlin's sortedWith is stable, so equal scores keep their filtered order.
        return CollectionsKt.sortedWith((Iterable)shownEvents, (Comparator)(new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                Discoverer.Event2 it = (Discoverer.Event2)second;
                // Scores use each entry's position in the original input list through indexOf,
                // which returns the first equal element, so duplicate events share one score.
                Comparable secondScore = (Comparable)Long.valueOf(filter.getScore(lists.indexOf(it), it));
                it = (Discoverer.Event2)first;
                return kotlin.comparisons.ComparisonsKt.compareValues(secondScore, (Comparable)Long.valueOf(filter.getScore(lists.indexOf(it), it)));
            }
        }));
    }

    /**
     * Sets the events to be shown in this adapter.
     * This also filters and sorts them to present nicely,
     * so these lists are not the same as this adapter shows.
     * @param lists the unsorted list of events
     */
    public final void setEvents(List<Discoverer.Event2> lists, boolean playAnimation) {
        Intrinsics.checkParameterIsNotNull(lists, "lists");
        // Copying the input keeps later changes by the caller out of the adapter; filter taps
        // re-filter from this copy.
        this.allEvents = new ArrayList<>(lists);
        this.filteredEvents = new ArrayList<>(filterAndSortEvents(lists));

        if (playAnimation) {
            int i = 0;
            int len = allEvents.size();
            if (len >= 0) {
                do {
                    if (i%6 == 2) {
                        int remainder = i%5;
                    }

                    if (i == len) {
                        break;
                    }

                    i = i + 1;
                } while(true);
            }
        }

        // Every event and ad row bound within the next 500 ms plays the grow animation.
        this.animationDeadline = System.currentTimeMillis() + 500;
        notifyDataSetChanged();
    }

    /**
     * Sets the listener for when the user taps on items.
     * @param l the click listener
     */
    public final void setItemClickListener(DiscoverItemListener l) {
        Intrinsics.checkParameterIsNotNull(l, "itemClickListener");
        this.itemClickListener = l;
    }

    /**
     * The layout follows the type from getItemViewType. Ad rows reuse the small event layout, and
     * any other unmatched type becomes a small event row.
     */
    public BaseViewHolder createHolderForType(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        BaseViewHolder holder;

        if (viewType == titleType) {
            holder = new TitleViewHolder(layoutInflater.inflate(R.layout.discover_title_item, parent, false));
        } else if (viewType == filtersType) {
            holder = new Filters_ViewHolder(layoutInflater.inflate(R.layout.discover_filters, parent, false));
        } else if (viewType == permissionType) {
            holder = new Permission_ViewHolder(layoutInflater.inflate(R.layout.require_permission_item, parent, false));
        } else if (viewType == bigEventType) {
            holder = new Discover_Event_ViewHolder(layoutInflater.inflate(R.layout.discover_event_item_big, parent, false));
        } else if (viewType == adType) {
            holder = new Ad_ViewHolder(layoutInflater.inflate(R.layout.discover_event_item_small, parent, false));
        } else {
            holder = new Discover_Event_ViewHolder(layoutInflater.inflate(R.layout.discover_event_item_small, parent, false));
        }

        return holder;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Each holder reads its own data in bind from its adapter position, so the position is not
        // passed on.
        holder.bind();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 permissions: position 0 is the title, 1 the filters, 2 and 3 the
        // permissions (their position - 1 is at most 2), and from 4 on events at index position -
        // 4.
        if (position == 0) {
            return titleType;
        } else if (position == 1) {
            return filtersType;
        } else if (position-1 <= permissions.size()) {
            return permissionType;
        } else if (filteredEvents.get(toEventIndex(position)) == null) {
            return adType;
        }

        int spanSize = getSpanSize(position);

        // A non-null event uses the big layout when it spans both columns.
        return spanSize == 2 ? bigEventType : smallEventType;
    }

    public final int getSpanSize(int position) {
        // Every fifth event counting from index 0 spans two columns: indices 0, 5, 10. Title,
        // filter and permission rows also return 2 through the second test, since their position -
        // 1 is at most the permission count.
        return (toEventIndex(position)%5 == 0 || position-1 <= permissions.size()) ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // Two header rows, plus one row per permission, plus every filtered entry, ad placeholders
        // included.
        return filteredEvents.size() + 1+1 + permissions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created by createHolderForType extends BaseViewHolder, so this cast holds.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }
}
