/*
 * Empty SherlockFragment subclass that adds no behavior of its own.
 */
package com.prirevio.activity;

import com.actionbarsherlock.app.SherlockFragment;

public class ProductDetailCommentFragment extends SherlockFragment {

}
