/*
 * Connects the fragment's 46 joint Buttons to the views of an inflated layout, and disconnects
 * them again. bind looks up each id without requiring it to exist and casts the result into the
 * matching field. Where a view is found, bind also attaches a debouncing listener that sends the
 * tap to onBodyPartClicked, which hands it to processBodyPartClick. unbind sets the same 46 fields
 * to null. bind has to run after the layout is inflated and before initBodyPartsArray copies the
 * fields into its per-part arrays, otherwise those arrays hold nulls.
 */
package com.belbevan.ui.body;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

/**
 * Binds each joint button field of the fragment and routes its clicks to onBodyPartClicked. The
 * fields and onBodyPartClicked have package access, so this class has to stay in
 * com.belbevan.ui.body. T may be the fragment itself or a subclass of it.
 */
public class ZoomableBodyPartFragment$$ViewBinder<T extends ZoomableBodyPartFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder knows how to search source for an id, and target receives the Buttons. target is final
   * because each anonymous listener below captures it, so every listener keeps a reference to the
   * fragment for as long as its view holds that listener.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for all 46 lookups. Each block overwrites it before reading it, so a
    // null from one id never carries into the next block.
    View view;
    // findOptionalView returns null instead of throwing when the id is not in the searched
    // hierarchy. This matters because the fragment inflates one of four part layouts: a layout
    // that lacks some of these ids still binds, and the fields for those ids are left null.
    view = finder.findOptionalView(source, R.id.left_wrist, null);
    // castView turns the found View into the field's type, Button, and a null view stays null. The
    // quoted field name is the text used to name the field in the error raised when the found view
    // is not a Button.
    target.mleft_wrist = finder.castView(view, R.id.left_wrist, "field 'mleft_wrist'");
    // The listener is attached only when the view exists, because calling setOnClickListener on a
    // null reference would throw NullPointerException.
    if (view != null) {
      // DebouncingOnClickListener drops a tap that arrives while an earlier tap is still being
      // handled, so a quick double tap reaches onBodyPartClicked once rather than twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // p0 is the view that was actually tapped. Every block forwards to this same method, so
          // onBodyPartClicked has to tell the joints apart from that view alone.
          target.onBodyPartClicked(p0);
        }
      });
    }
    // Each following block repeats the same four steps for one id: optional lookup, cast into the
    // field, null check, listener. Adding a joint button needs a block here, a field with @Bind in
    // the fragment, its id in the @OnClick list and a line in unbind so that its reference is
    // cleared.
    view = finder.findOptionalView(source, R.id.left_thumb, null);
    target.mleft_thumb = finder.castView(view, R.id.left_thumb, "field 'mleft_thumb'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_thumb_knucle, null);
    // If a field is renamed, both the assignment target and the quoted name must change. The
    // compiler checks only the assignment target, so a stale quoted name just gives a misleading
    // error text.
    target.mleft_thumb_knucle = finder.castView(view, R.id.left_thumb_knucle, "field 'mleft_thumb_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // Worked case: if the inflated layout holds no left_index view, the lookup returns null,
    // mleft_index becomes null and no listener is set. If the layout does hold one, mleft_index
    // refers to it, and a tap on it calls onBodyPartClicked with that same Button.
    view = finder.findOptionalView(source, R.id.left_index, null);
    target.mleft_index = finder.castView(view, R.id.left_index, "field 'mleft_index'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_index_knucle, null);
    target.mleft_index_knucle = finder.castView(view, R.id.left_index_knucle, "field 'mleft_index_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_middle, null);
    target.mleft_middle = finder.castView(view, R.id.left_middle, "field 'mleft_middle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_middle_knucle, null);
    target.mleft_middle_knucle = finder.castView(view, R.id.left_middle_knucle, "field 'mleft_middle_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_ring, null);
    target.mleft_ring = finder.castView(view, R.id.left_ring, "field 'mleft_ring'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_ring_knucle, null);
    target.mleft_ring_knucle = finder.castView(view, R.id.left_ring_knucle, "field 'mleft_ring_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_little, null);
    target.mleft_little = finder.castView(view, R.id.left_little, "field 'mleft_little'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // This is the last of the eleven left-hand views. From the wrist to this knuckle they are the
    // set that initBodyPartsArray copies into mLeftHandButtons when the part is HAND_LEFT.
    view = finder.findOptionalView(source, R.id.left_little_knucle, null);
    target.mleft_little_knucle = finder.castView(view, R.id.left_little_knucle, "field 'mleft_little_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // The eleven right-hand views bound from here to the right little knuckle are the ones copied
    // into mRightHandButtons for HAND_RIGHT. Their binding order differs from the array order,
    // which has no effect because the painting task matches Buttons by string, not by position.
    view = finder.findOptionalView(source, R.id.right_wrist, null);
    target.mright_wrist = finder.castView(view, R.id.right_wrist, "field 'mright_wrist'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // If bind runs again on a new hierarchy, it overwrites each field, with null where the id is
    // missing. setOnClickListener replaces any earlier listener on the same view, so a view never
    // gets two.
    view = finder.findOptionalView(source, R.id.right_thumb, null);
    target.mright_thumb = finder.castView(view, R.id.right_thumb, "field 'mright_thumb'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_thumb_knucle, null);
    target.mright_thumb_knucle = finder.castView(view, R.id.right_thumb_knucle, "field 'mright_thumb_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_index, null);
    target.mright_index = finder.castView(view, R.id.right_index, "field 'mright_index'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_index_knucle, null);
    target.mright_index_knucle = finder.castView(view, R.id.right_index_knucle, "field 'mright_index_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_middle, null);
    target.mright_middle = finder.castView(view, R.id.right_middle, "field 'mright_middle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_middle_knucle, null);
    target.mright_middle_knucle = finder.castView(view, R.id.right_middle_knucle, "field 'mright_middle_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_ring, null);
    target.mright_ring = finder.castView(view, R.id.right_ring, "field 'mright_ring'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_ring_knucle, null);
    target.mright_ring_knucle = finder.castView(view, R.id.right_ring_knucle, "field 'mright_ring_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_little, null);
    target.mright_little = finder.castView(view, R.id.right_little, "field 'mright_little'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_little_knucle, null);
    target.mright_little_knucle = finder.castView(view, R.id.right_little_knucle, "field 'mright_little_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // The foot groups bind twelve views each, against eleven for a hand, because they include both
    // ankle and midfoot. These twelve are what initBodyPartsArray copies into mLeftFootButtons for
    // FOOT_LEFT.
    view = finder.findOptionalView(source, R.id.left_ankle, null);
    target.mleft_ankle = finder.castView(view, R.id.left_ankle, "field 'mleft_ankle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_midfoot, null);
    target.mleft_midfoot = finder.castView(view, R.id.left_midfoot, "field 'mleft_midfoot'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_big_toe, null);
    target.mleft_big_toe = finder.castView(view, R.id.left_big_toe, "field 'mleft_big_toe'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_big_toe_knucle, null);
    target.mleft_big_toe_knucle = finder.castView(view, R.id.left_big_toe_knucle, "field 'mleft_big_toe_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // Each block touches only its own id and field, so the order of the blocks has no effect on
    // the result. It mirrors the order in which the fields are declared.
    view = finder.findOptionalView(source, R.id.left_toe_index, null);
    target.mleft_toe_index = finder.castView(view, R.id.left_toe_index, "field 'mleft_toe_index'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_index_knucle, null);
    target.mleft_toe_index_knucle = finder.castView(view, R.id.left_toe_index_knucle, "field 'mleft_toe_index_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_middle, null);
    target.mleft_toe_middle = finder.castView(view, R.id.left_toe_middle, "field 'mleft_toe_middle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_middle_knucle, null);
    target.mleft_toe_middle_knucle = finder.castView(view, R.id.left_toe_middle_knucle, "field 'mleft_toe_middle_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_ring, null);
    target.mleft_toe_ring = finder.castView(view, R.id.left_toe_ring, "field 'mleft_toe_ring'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_ring_knucle, null);
    target.mleft_toe_ring_knucle = finder.castView(view, R.id.left_toe_ring_knucle, "field 'mleft_toe_ring_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_little, null);
    target.mleft_toe_little = finder.castView(view, R.id.left_toe_little, "field 'mleft_toe_little'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.left_toe_little_knucle, null);
    target.mleft_toe_little_knucle = finder.castView(view, R.id.left_toe_little_knucle, "field 'mleft_toe_little_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // From here on are the twelve right-foot views, which initBodyPartsArray copies into
    // mRightFootButtons for FOOT_RIGHT.
    view = finder.findOptionalView(source, R.id.right_ankle, null);
    target.mright_ankle = finder.castView(view, R.id.right_ankle, "field 'mright_ankle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_midfoot, null);
    target.mright_midfoot = finder.castView(view, R.id.right_midfoot, "field 'mright_midfoot'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_big_toe, null);
    target.mright_big_toe = finder.castView(view, R.id.right_big_toe, "field 'mright_big_toe'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_big_toe_knucle, null);
    target.mright_big_toe_knucle = finder.castView(view, R.id.right_big_toe_knucle, "field 'mright_big_toe_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_index, null);
    target.mright_toe_index = finder.castView(view, R.id.right_toe_index, "field 'mright_toe_index'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_index_knucle, null);
    target.mright_toe_index_knucle = finder.castView(view, R.id.right_toe_index_knucle, "field 'mright_toe_index_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_middle, null);
    target.mright_toe_middle = finder.castView(view, R.id.right_toe_middle, "field 'mright_toe_middle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_middle_knucle, null);
    target.mright_toe_middle_knucle = finder.castView(view, R.id.right_toe_middle_knucle, "field 'mright_toe_middle_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_ring, null);
    target.mright_toe_ring = finder.castView(view, R.id.right_toe_ring, "field 'mright_toe_ring'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_ring_knucle, null);
    // The ids are constants from R, so removing an id from every layout breaks compilation here. A
    // layout that merely omits the id still binds, with the field set to null.
    target.mright_toe_ring_knucle = finder.castView(view, R.id.right_toe_ring_knucle, "field 'mright_toe_ring_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.right_toe_little, null);
    target.mright_toe_little = finder.castView(view, R.id.right_toe_little, "field 'mright_toe_little'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
    // This is the 46th and last block. Nothing checks whether any view was found, so a layout with
    // none of these ids binds without error and leaves every field null.
    view = finder.findOptionalView(source, R.id.right_toe_little_knucle, null);
    target.mright_toe_little_knucle = finder.castView(view, R.id.right_toe_little_knucle, "field 'mright_toe_little_knucle'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBodyPartClicked(p0);
        }
      });
    }
  }

  /**
   * Undoes bind's field assignments by setting all 46 fields to null, so the fragment no longer
   * refers to Buttons of a hierarchy it has let go. The listeners set in bind stay on the views,
   * and the fragment's per-part arrays are not touched here.
   */
  @Override public void unbind(T target) {
    // The fields are cleared in the same order as in bind: left hand, right hand, left foot, right
    // foot. Any code reading a field after this gets null.
    target.mleft_wrist = null;
    target.mleft_thumb = null;
    target.mleft_thumb_knucle = null;
    target.mleft_index = null;
    target.mleft_index_knucle = null;
    target.mleft_middle = null;
    target.mleft_middle_knucle = null;
    target.mleft_ring = null;
    target.mleft_ring_knucle = null;
    target.mleft_little = null;
    target.mleft_little_knucle = null;
    target.mright_wrist = null;
    target.mright_thumb = null;
    target.mright_thumb_knucle = null;
    target.mright_index = null;
    target.mright_index_knucle = null;
    target.mright_middle = null;
    target.mright_middle_knucle = null;
    target.mright_ring = null;
    target.mright_ring_knucle = null;
    target.mright_little = null;
    target.mright_little_knucle = null;
    // The 24 foot fields begin here, twelve per foot.
    target.mleft_ankle = null;
    target.mleft_midfoot = null;
    target.mleft_big_toe = null;
    target.mleft_big_toe_knucle = null;
    target.mleft_toe_index = null;
    target.mleft_toe_index_knucle = null;
    target.mleft_toe_middle = null;
    target.mleft_toe_middle_knucle = null;
    target.mleft_toe_ring = null;
    target.mleft_toe_ring_knucle = null;
    target.mleft_toe_little = null;
    target.mleft_toe_little_knucle = null;
    target.mright_ankle = null;
    target.mright_midfoot = null;
    target.mright_big_toe = null;
    target.mright_big_toe_knucle = null;
    target.mright_toe_index = null;
    target.mright_toe_index_knucle = null;
    target.mright_toe_middle = null;
    target.mright_toe_middle_knucle = null;
    target.mright_toe_ring = null;
    target.mright_toe_ring_knucle = null;
    target.mright_toe_little = null;
    // This is the last of the 46 assignments, matching the last block of bind.
    target.mright_toe_little_knucle = null;
  }
}
