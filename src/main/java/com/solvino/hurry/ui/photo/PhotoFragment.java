/*
 * Lets the user search GIFs and pick some for an event, with a searchable grid above a horizontal
 * strip of chosen items. initViews injects the adapters and presenter and attaches it.
 * onActivityCreated then wires the grid, search box and strip callbacks to the presenter. The
 * presenter answers through the show methods, which update both adapters, the count title, the
 * done button and the sliding bottom bar. The bar's state lives in bottomVisible and animating,
 * which animateBottomBar and its end listener both write. close finishes the activity and posts a
 * widget refresh.
 */
package com.solvino.hurry.ui.photo;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.count.dowsan.R;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.EventGIF;
import com.solvino.hurry.ui.UiModule;
import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.events.SelectedPhotoAdapter;
import com.solvino.hurry.ui.views.GridSpacingDecoration;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.SingleFragmentActivity;
import com.solvino.hurry.utils.UtilsKt;
import com.solvino.hurry.utils.api.GiphyApi;
import com.solvino.hurry.utils.base.BaseFragment;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class PhotoFragment extends BaseFragment implements PhotoContract.View {
    public static final Companion companion = new Companion(null);
    /**
     * Set true when a slide starts and back to false by the slide's end listener.
     */
    private boolean animating;
    /**
     * Starts true, so the call at the end of onActivityCreated takes the hide branch and drops the
     * bar out of view at once.
     */
    private boolean bottomVisible = true;
    /**
     * Only cleared, and only when non-null, by clearCache.
     */
    private HashMap cache3;
    /**
     * Filled by PhotoFragment_MembersInjector, as are the two adapters and the presenter below.
     */
    public EventImageLoader repository;

    /**
     * The bound views below are set by PhotoFragment_ViewBinding and nulled again by its unbind.
     */
    @BindView(R.id.appBar)
    public AppBarLayout appBar;
    @BindView(R.id.bottom)
    public LinearLayout bottom;
    @BindView(R.id.done)
    public Button done;
    @BindView(R.id.searchText)
    public EditText searchText;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.selectedRecyclerView)
    public RecyclerView selectedRecyclerView;
    @BindView(R.id.selectedTitle)
    public TextView selectedTitle;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    public PhotoAdapter adapter;
    public SelectedPhotoAdapter selectedAdapter;
    public PhotoContract.Presenter presenter3;

    /**
     * These getters throw Kotlin's uninitialized-property exception instead of returning null, for
     * example after unbind has cleared the views.
     */
    public final RecyclerView getRecyclerView() {
        RecyclerView recyclerView = this.recyclerView;

        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        return recyclerView;
    }

    public final EditText getSearchText() {
        EditText editText = this.searchText;

        if(editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchText");
        }

        return editText;
    }

    public final RecyclerView getSelectedRecyclerView() {
        RecyclerView recyclerView = this.selectedRecyclerView;

        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRecyclerView");
        }

        return recyclerView;
    }

    public final SelectedPhotoAdapter getSelectedAdapter() {
        SelectedPhotoAdapter selectedPhotoAdapter = this.selectedAdapter;

        if(selectedPhotoAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedAdapter");
        }

        return selectedPhotoAdapter;
    }

    public final PhotoAdapter getAdapter() {
        PhotoAdapter photoAdapter = this.adapter;

        if(photoAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        return photoAdapter;
    }

    public final void setBottomVisible(boolean z) {
        this.bottomVisible = z;
    }

    public final void setAnimating(boolean z) {
        this.animating = z;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Throws if the inflater is null. attachToRoot is false because the fragment manager adds
        // the returned view to the container itself.
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_photos, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        // The column count comes from resources, so it can differ between device configurations.
        int integer = getResources().getInteger(R.integer.photo_columns);
        // A 16dp gap turned into pixels for GridSpacingDecoration.
        int dpToPx = (int) UtilsKt.dpToPx(16);
        RecyclerView recyclerView = this.recyclerView;

        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        recyclerView.setAdapter(this.adapter);
        RecyclerView recyclerView2 = this.recyclerView;

        if(recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        recyclerView2.setLayoutManager(new GridLayoutManager(getContext(), integer));
        RecyclerView recyclerView3 = this.recyclerView;

        if(recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        recyclerView3.addItemDecoration(new GridSpacingDecoration(dpToPx));
        EditText editText = this.searchText;

        if(editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchText");
        }

        // Each edit sends the whole current text to the presenter, so typing "cat" triggers three
        // searches: "c", "ca", "cat". Clearing the box sends an empty string.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Before injection presenter3 is null, and edits are then dropped rather than
                // throwing.
                PhotoContract.Presenter presenter3 = PhotoFragment.this.presenter3;

                if(presenter3 != null) {
                    presenter3.onSearch(PhotoFragment.this.getSearchText().getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        PhotoAdapter photoAdapter = this.adapter;

        if(photoAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // A grid tap forwards the GIF and its selected flag, unboxed from the Boolean the adapter
        // passes.
        photoAdapter.setOnGifClick(new Function2<GiphyApi.Gif, Boolean, Unit>() {
            @Override
            public Unit invoke(GiphyApi.Gif gif, Boolean selected) {
                Intrinsics.checkParameterIsNotNull(gif, "gif");
                PhotoContract.Presenter presenter3 = PhotoFragment.this.presenter3;

                if(presenter3 != null) {
                    presenter3.onGifSelected(gif, selected.booleanValue());
                }

                return Unit.INSTANCE;
            }
        });
        SelectedPhotoAdapter selectedPhotoAdapter = this.selectedAdapter;

        if(selectedPhotoAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedAdapter");
        }

        // Gets the strip position of the tapped remove button. The presenter answers with
        // showGifRemoved(fromGrid = false).
        selectedPhotoAdapter.setOnRemoveClick(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer i) {
                PhotoContract.Presenter presenter3 = PhotoFragment.this.presenter3;

                if(presenter3 != null) {
                    presenter3.onSelectedRemoved(i.intValue());
                }

                return Unit.INSTANCE;
            }
        });
        FragmentActivity activity = getActivity();
        // Only a SingleFragmentActivity host gets the light status bar. Any other host is left as
        // it is.
        if (!(activity instanceof SingleFragmentActivity)) {
            activity = null;
        }
        SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) activity;
        if (singleFragmentActivity != null) {
            singleFragmentActivity.setLightStatusBar(true, false);
        }
        RecyclerView recyclerView4 = this.selectedRecyclerView;

        if(recyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRecyclerView");
        }

        recyclerView4.setAdapter(this.selectedAdapter);
        RecyclerView recyclerView5 = this.selectedRecyclerView;
        if (recyclerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedRecyclerView");
        }
        // The selected strip scrolls sideways.
        recyclerView5.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With no animation the bar is hidden at once. showGifs brings it back when the event
        // already has GIFs.
        animateBottomBar(false, false);
    }

    @Override
    public void initViews() {
        // Builds a UI component scoped to this activity and injects the adapters, repository and
        // presenter into this fragment.
        App.Companion.getAppComponent().uiComponentBuilder().uiModule(new UiModule(getActivity())).build().inject(this);
        PhotoContract.Presenter presenter = this.presenter3;

        // Throws if injection left the presenter unset, before it is attached to this view.
        if(presenter == null) {
            Intrinsics.throwNpe();
        }

        attachPresenter((BasePresenter) presenter, this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = this.toolbar;

        if(toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        // The back arrow is tinted black to match the light status bar, and tapping it goes
        // through close like the presenter's own close.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        Toolbar toolbar2 = this.toolbar;

        if(toolbar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        UtilsKt.tintToolbar(toolbar2, Color.BLACK);
        Toolbar toolbar3 = this.toolbar;

        if(toolbar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoFragment.this.close();
            }
        });
    }

    @Override
    public void close() {
        FragmentActivity activity = getActivity();

        // Each getActivity is checked on its own. With no host, neither the finish nor the widget
        // refresh happens.
        if(activity != null) {
            activity.finish();
        }

        FragmentActivity activity2 = getActivity();

        if(activity2 != null) {
            // runOnUiThread runs ExitRunnable at once when already on the main thread, so the
            // widgets refresh right after finish is requested.
            activity2.runOnUiThread(ExitRunnable.INSTANCE);
        }
    }

    /**
     * Bound to the done button by PhotoFragment_ViewBinding. updateSelectedState disables the
     * button while nothing is selected.
     */
    @OnClick
    public final void doneClick() {
        PhotoContract.Presenter presenter3 = this.presenter3;

        if(presenter3 != null) {
            presenter3.onDoneClick();
        }
    }

    /**
     * The update is handed to runIfAlive because the presenter may answer asynchronously.
     */
    @Override
    public void showPhotos(final List<GiphyApi.Gif> list) {
        Intrinsics.checkParameterIsNotNull(list, "photos");
        runIfAlive(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                PhotoFragment.this.getAdapter().setPhotos(list);
                // New results replace the old ones, so the grid jumps back to its first item.
                PhotoFragment.this.getRecyclerView().getLayoutManager().scrollToPosition(0);

                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public String getEventId() {
        String str;
        Bundle arguments = getArguments();

        // The id is stored under "id" by Companion.createArguments. Missing arguments or a missing
        // key give an empty string.
        if(arguments == null || (str = arguments.getString("id")) == null) {
            str = "";
        }

        return str;
    }

    /**
     * Loads the event's saved GIFs into the strip and marks them in the grid.
     */
    @Override
    public void showGifs(final List<EventGIF> list) {
        Intrinsics.checkParameterIsNotNull(list, "eventGIFs");
        runIfAlive(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                PhotoFragment.this.getSelectedAdapter().setGifs(list);
                PhotoAdapter adapter = PhotoFragment.this.getAdapter();
                Iterable iterable = list;
                // collectionSizeOrDefault returns the list's own size here, since a List is a
                // Collection; 10 is used only for other iterables.
                Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for(EventGIF gif : (Iterable<EventGIF>) iterable) {
                    arrayList.add(gif.getStillUrl());
                }
                // The grid marks a tile selected by matching its still URL. For three saved GIFs,
                // three URLs are passed and three tiles are marked.
                adapter.setSelectedUrls((List) arrayList);
                PhotoFragment.this.updateSelectedState();
                // Initial load shows the bar without animation, and only if at least one GIF is
                // selected.
                PhotoFragment.this.animateBottomBar(PhotoFragment.this.getSelectedAdapter().getItemCount() > 0, false);

                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void showGifAdded(final int i) {
        runIfAlive(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Only notifies the strip adapter about position i; the presenter's reply is what
                // changes the count. The strip then scrolls to its start, where new items are
                // expected.
                PhotoFragment.this.getSelectedAdapter().notifyItemInserted(i);
                PhotoFragment.this.getSelectedRecyclerView().smoothScrollToPosition(0);
                PhotoFragment.this.updateSelectedState();
                // Animated; the first added GIF slides the bar in over 300 ms.
                PhotoFragment.this.animateBottomBar(PhotoFragment.this.getSelectedAdapter().getItemCount() > 0, true);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void showGifRemoved(final int i, final EventGIF eventGIF, final boolean fromGrid) {
        Intrinsics.checkParameterIsNotNull(eventGIF, "eventGIF");
        runIfAlive(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Removal from the strip must also unmark the grid tile, matched by still URL. For
                // removal from the grid, the grid's marks are not touched here.
                if(!fromGrid) {
                    PhotoFragment.this.getAdapter().removeSelectedUrl(eventGIF.getStillUrl());
                }
                // Removing the last item drops the count to 0, so the title shows 0, done turns
                // gray and the bar slides out.
                PhotoFragment.this.getSelectedAdapter().notifyItemRemoved(i);
                PhotoFragment.this.updateSelectedState();
                PhotoFragment.this.animateBottomBar(PhotoFragment.this.getSelectedAdapter().getItemCount() > 0, true);

                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Fresco's in-memory image caches, which the grid and strip thumbnails fill.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Slides the bottom bar between shown (34dp down) and hidden (120dp down). Does nothing if the
     * bar is already in, or sliding to, the requested state. z2 true animates over 300 ms; false
     * gives 0 ms, an immediate jump.
     */
    public final void animateBottomBar(final boolean z, boolean z2) {
        // 300 ms when animated, 0 otherwise, so the same code path serves both.
        long j = z2 ? 300 : 0;
        // The end callback records the final state and clears animating. The other callbacks do
        // nothing.
        Animator.AnimatorListener r1 = new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                PhotoFragment.this.setBottomVisible(z);
                PhotoFragment.this.setAnimating(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        };
        // Example: the bar is shown and the last GIF is removed, so z is false and bottomVisible
        // true, and the bar slides to 120dp. If a GIF is added mid-slide, z is true and
        // bottomVisible is already false, so it slides back to 34dp.
        if(z && !this.bottomVisible) {
            LinearLayout linearLayout = this.bottom;

            if(linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bottom");
            }

            linearLayout.animate().translationY(UtilsKt.dpToPx(34)).setDuration(j).setListener(r1).start();
        } else if(!z && this.bottomVisible) {
            LinearLayout linearLayout2 = this.bottom;

            if(linearLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bottom");
            }

            linearLayout2.animate().translationY(UtilsKt.dpToPx(120)).setDuration(j).setListener(r1).start();
        } else {
            // The bar is already in, or heading to, the requested state, so no animation is
            // started and the flags stay as they are.
            return;
        }

        // Reached only when an animation was started. The bar counts as in its new state from
        // here, so a request to reverse it during the slide is not ignored.
        this.animating = true;
        this.bottomVisible = z;
    }

    /**
     * Syncs the count title and the done button with the strip's item count. Call it after every
     * change to the strip.
     */
    public final void updateSelectedState() {
        TextView textView = this.selectedTitle;

        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedTitle");
        }

        Resources resources = getResources();
        Object[] objArr = new Object[1];
        SelectedPhotoAdapter selectedPhotoAdapter = this.selectedAdapter;

        if(selectedPhotoAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedAdapter");
        }

        objArr[0] = Integer.valueOf(selectedPhotoAdapter.getItemCount());
        // The count fills the single format argument of amount_selected_photos.
        textView.setText(resources.getString(R.string.amount_selected_photos, objArr));
        SelectedPhotoAdapter selectedPhotoAdapter2 = this.selectedAdapter;

        if(selectedPhotoAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("selectedAdapter");
        }

        // With count 0 the button is disabled and gray, so doneClick cannot reach the presenter
        // with an empty selection. Any count above 0 enables it and tints it green.
        if(selectedPhotoAdapter2.getItemCount() > 0) {
            Button button = this.done;

            if(button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("done");
            }

            button.setEnabled(true);
            Button button2 = this.done;

            if(button2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("done");
            }

            button2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
        } else {
            Button button3 = this.done;

            if(button3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("done");
            }

            button3.setEnabled(false);
            Button button4 = this.done;

            if(button4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("done");
            }

            button4.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        }
    }

    @Override
    public void clearCache() {
        if(this.cache3 != null) {
            this.cache3.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the base class has torn down the view.
        clearCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Builds the arguments that getEventId reads back. Throws if event is null.
         */
        public final Bundle createArguments(Event event) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            Bundle bundle = new Bundle();
            bundle.putString("id", event.getId());
            return bundle;
        }
    }
}
