package com.telvolin.visualscheduleandstorymaker.Interface;

import android.view.View;

/**
 * Click and long-click callbacks that receive the tapped view and its position.
 */
public interface ClickListener_RecyclerView {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
