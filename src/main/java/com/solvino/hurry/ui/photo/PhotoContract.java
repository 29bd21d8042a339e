/*
 * Declares the two sides of the photo screen. The presenter receives the user's actions (search
 * text, grid taps, strip removals, done), and answers through the view's show and close callbacks.
 * The view also supplies the event id the selection belongs to.
 */
package com.solvino.hurry.ui.photo;

import com.solvino.hurry.model.entity.EventGIF;
import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;
import com.solvino.hurry.utils.api.GiphyApi;

import java.util.List;

public final class PhotoContract {
    public interface View extends BaseView {
        void close();

        String getEventId();

        void showGifAdded(int index);

        void showGifs(List<EventGIF> list);

        void showPhotos(List<GiphyApi.Gif> list);

        /**
         * fromGrid false means the removal started in the selected strip; the fragment then also
         * unmarks the matching grid tile.
         */
        void showGifRemoved(int index, EventGIF eventGIF, boolean fromGrid);
    }

    public static abstract class Presenter extends BasePresenter<View> {
        public abstract void onDoneClick();

        public abstract void onGifSelected(GiphyApi.Gif gif, boolean selected);

        public abstract void onSearch(String str);

        public abstract void onSelectedRemoved(int i);
    }
}
