package com.ci123.shop.mamidian.cashier.display;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;
import android.view.View;

/**
 * A presentation on a second display; subclasses handle clicks and selection.
 */
public abstract class BasePresentation extends Presentation implements View.OnClickListener {

    public BasePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    /**
     * Empty by default. Subclasses override it for the views they register this listener on.
     */
    @Override
    public void onClick(View view) {
    }

    public abstract void onSelect(boolean isTrue);
}
