package com.solvino.hurry.utils.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import d.e.b.i;

public abstract class BaseViewHolder extends RecyclerView.x {

    public BaseViewHolder(View itemView) {
        super(itemView);
        if (itemView == null) i.a();
        // Runs in the constructor, before any subclass constructor body, and the returned Unbinder
        // is not kept.
        ButterKnife.a(this, itemView);
    }

    public abstract void bind();
}
