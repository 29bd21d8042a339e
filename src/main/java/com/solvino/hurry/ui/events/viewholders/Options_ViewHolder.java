/*
 * Shows the four action buttons of an event card and sends their taps to the adapter's outer
 * callback. The constructor attaches the listeners once, while bind() restyles the edit slot and
 * tints the icons for the event currently held. Each listener calls getEvent() at tap time, so a
 * recycled holder acts on whichever event was bound last. For a repeating event the edit slot
 * becomes a skip action, in its icon and label and in what a tap does.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.count.dowsan.R;

import kotlin.jvm.internal.Intrinsics;

public final class Options_ViewHolder extends Card_ViewHolder {
    @BindView(R.id.editIcon)
    public ImageView editIcon;
    @BindView(R.id.themeIcon)
    public ImageView themeIcon;
    @BindView(R.id.notificationIcon)
    public ImageView notificationIcon;
    @BindView(R.id.deleteIcon)
    public ImageView deleteIcon;
    @BindView(R.id.edit)
    public FrameLayout edit;
    @BindView(R.id.theme)
    public FrameLayout theme;
    @BindView(R.id.notification)
    public FrameLayout notification;
    @BindView(R.id.delete)
    public FrameLayout delete;
    @BindView(R.id.editLabel)
    public TextView editLabel;

    @Override
    public void bind() {
        // Read once and reused for all four tints below.
        int color = getEvent().getColor();
        // A repeating event gets the repeat icon with the skip label, and any other event gets the
        // edit icon with the edit label. This keeps the slot matching what the click listener will
        // do.
        if (getEvent().hasRepeat()) {
            ImageView editIcon = this.editIcon;
            if (editIcon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editIcon");
            }
            editIcon.setImageResource(R.drawable.ic_repeat_black_24dp);
            TextView editLabel = this.editLabel;
            if (editLabel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editLabel");
            }
            editLabel.setText(R.string.skip);
        } else {
            ImageView editIcon = this.editIcon;
            if (editIcon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editIcon");
            }
            editIcon.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            TextView editLabel = this.editLabel;
            if (editLabel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editLabel");
            }
            editLabel.setText(R.string.edit);
        }
        ImageView editIcon = this.editIcon;
        if (editIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editIcon");
        }
        // SRC_IN keeps each icon's shape from its alpha and replaces its pixels with the event
        // color, so all four icons share one tint.
        editIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView themeIcon = this.themeIcon;
        if (themeIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("themeIcon");
        }
        themeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView notificationIcon = this.notificationIcon;
        if (notificationIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationIcon");
        }
        notificationIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView deleteIcon = this.deleteIcon;
        if (deleteIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("deleteIcon");
        }
        deleteIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The view fields must already be bound when super(itemView) returns; if edit or another
     * button is still null, the checks below throw during construction.
     */
    public Options_ViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        FrameLayout edit = this.edit;
        if (edit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("edit");
        }
        // Repeating events get skipped instead of edited
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Repeats the hasRepeat test from bind(), but at tap time: a repeating event
                // advances to its next time, and any other event opens the editor.
                if (getEvent().hasRepeat()) {
                    getOuterCallback().advanceTime(getEvent());
                } else {
                    getOuterCallback().openEditEvent(getEvent());
                }
            }
        });
        FrameLayout theme = this.theme;
        if (theme == null) {
            Intrinsics.throwUninitializedPropertyAccessException("theme");
        }
        // The remaining buttons each pass the current event to a single outer-callback action,
        // with no condition.
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getOuterCallback().setEditing(getEvent());
            }
        });
        FrameLayout notification = this.notification;
        if (notification == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notification");
        }
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getOuterCallback().showNotificationDialog(getEvent());
            }
        });
        FrameLayout delete = this.delete;
        if (delete == null) {
            Intrinsics.throwUninitializedPropertyAccessException("delete");
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getOuterCallback().confirmDelete(getEvent());
            }
        });
    }
}
