/*
 * RecyclerView holder base that binds Butter Knife fields to the item view at construction;
 * subclasses fill those views in bind().
 */
package com.solvino.hurry.utils.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        if (itemView == null) Intrinsics.throwNpe();
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind();
}
