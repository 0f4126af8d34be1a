/*
 * Base RecyclerView holder whose subclasses fill their views from a CursorBinder model and its
 * index through bind.
 */
package com.cytaza.chime.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cytaza.chime.model.CursorBinder;

public abstract class ItemViewHolder<CM extends CursorBinder> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(CM model, int index);
}
