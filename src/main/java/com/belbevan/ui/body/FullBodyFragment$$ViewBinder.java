/*
 * Connects the views of the full-body layout to a FullBodyFragment's Button and FrameLayout fields
 * and wires their click handlers. bind looks up each view by id in source, casts it into the
 * matching field and, for every button, installs a debouncing listener that forwards clicks to the
 * fragment. unbind clears the same twenty fields. The code reads and writes the fragment's fields
 * and calls its handler methods directly by name, so renaming any of them means changing both
 * classes. bind must run before anything reads the fields, and after unbind they are null again.
 */
package com.belbevan.ui.body;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class FullBodyFragment$$ViewBinder<T extends FullBodyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Assigns all twenty fields in one pass: fifteen joint and spine buttons, four hand and foot
   * buttons, and the frame. Each findRequiredView call carries a description string that names the
   * field and the method, and that text identifies the failing binding if the id is absent from
   * source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each block follows the same three steps: find the view, cast it into the field, and attach a
    // listener. The listener is set on the found view, which is the same object now held in the
    // field.
    view = finder.findRequiredView(source, R.id.left_jaw, "field 'mleftjaw' and method 'onBodyPartClicked'");
    target.mleftjaw = finder.castView(view, R.id.left_jaw, "field 'mleftjaw'");
    // DebouncingOnClickListener filters out rapid repeat taps, so one tap reaches the fragment
    // once. doClick then forwards the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The tapped view is passed along, which lets the single onBodyPartClicked handler tell
        // which of the fifteen joint and spine buttons fired.
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_jaw, "field 'mrightjaw' and method 'onBodyPartClicked'");
    target.mrightjaw = finder.castView(view, R.id.right_jaw, "field 'mrightjaw'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_shoulder, "field 'mleftshoulder' and method 'onBodyPartClicked'");
    target.mleftshoulder = finder.castView(view, R.id.left_shoulder, "field 'mleftshoulder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_shoulder, "field 'mrightshoulder' and method 'onBodyPartClicked'");
    target.mrightshoulder = finder.castView(view, R.id.right_shoulder, "field 'mrightshoulder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_elbow, "field 'mleftelbow' and method 'onBodyPartClicked'");
    target.mleftelbow = finder.castView(view, R.id.left_elbow, "field 'mleftelbow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_elbow, "field 'mrightelbow' and method 'onBodyPartClicked'");
    target.mrightelbow = finder.castView(view, R.id.right_elbow, "field 'mrightelbow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_hip, "field 'mlefthip' and method 'onBodyPartClicked'");
    target.mlefthip = finder.castView(view, R.id.left_hip, "field 'mlefthip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_hip, "field 'mrighthip' and method 'onBodyPartClicked'");
    target.mrighthip = finder.castView(view, R.id.right_hip, "field 'mrighthip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_groin, "field 'mleftgroin' and method 'onBodyPartClicked'");
    target.mleftgroin = finder.castView(view, R.id.left_groin, "field 'mleftgroin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_groin, "field 'mrightgroin' and method 'onBodyPartClicked'");
    target.mrightgroin = finder.castView(view, R.id.right_groin, "field 'mrightgroin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_knee, "field 'mleftknee' and method 'onBodyPartClicked'");
    target.mleftknee = finder.castView(view, R.id.left_knee, "field 'mleftknee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_knee, "field 'mrightknee' and method 'onBodyPartClicked'");
    target.mrightknee = finder.castView(view, R.id.right_knee, "field 'mrightknee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    // The three spine buttons are wired exactly like the paired joints and share the same handler.
    view = finder.findRequiredView(source, R.id.cervical_spine, "field 'mcervicalspine' and method 'onBodyPartClicked'");
    target.mcervicalspine = finder.castView(view, R.id.cervical_spine, "field 'mcervicalspine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    // The id and the field keep the spelling "thoratic" as declared in R and in the fragment. Both
    // must change together.
    view = finder.findRequiredView(source, R.id.thoratic_spine, "field 'mthoraticspine' and method 'onBodyPartClicked'");
    target.mthoraticspine = finder.castView(view, R.id.thoratic_spine, "field 'mthoraticspine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lumbar_spine, "field 'mlumbarspine' and method 'onBodyPartClicked'");
    target.mlumbarspine = finder.castView(view, R.id.lumbar_spine, "field 'mlumbarspine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBodyPartClicked(p0);
      }
    });
    // Unlike the joint buttons, each hand and foot button gets its own handler with no arguments.
    // The handler alone identifies the side and the limb.
    view = finder.findRequiredView(source, R.id.left_hand, "field 'mLeftHand' and method 'onLeftHandClicked'");
    target.mLeftHand = finder.castView(view, R.id.left_hand, "field 'mLeftHand'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLeftHandClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.right_hand, "field 'mRightHand' and method 'onRightHandClicked'");
    target.mRightHand = finder.castView(view, R.id.right_hand, "field 'mRightHand'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRightHandClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.left_foot, "field 'mLeftFoot' and method 'onLeftFootClicked'");
    target.mLeftFoot = finder.castView(view, R.id.left_foot, "field 'mLeftFoot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLeftFootClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.right_foot, "field 'mRightFoot' and method 'onRightFootClicked'");
    target.mRightFoot = finder.castView(view, R.id.right_foot, "field 'mRightFoot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRightFootClicked();
      }
    });
    // The frame gets no click listener. Only the field is bound.
    view = finder.findRequiredView(source, R.id.body_frame_layout, "field 'mFrame'");
    target.mFrame = finder.castView(view, R.id.body_frame_layout, "field 'mFrame'");
  }

  /**
   * Clears every field that bind set, so the fragment keeps no references to views after they are
   * torn down. Reading any of these fields after this call yields null.
   */
  @Override public void unbind(T target) {
    target.mleftjaw = null;
    target.mrightjaw = null;
    target.mleftshoulder = null;
    target.mrightshoulder = null;
    target.mleftelbow = null;
    target.mrightelbow = null;
    target.mlefthip = null;
    target.mrighthip = null;
    target.mleftgroin = null;
    target.mrightgroin = null;
    target.mleftknee = null;
    target.mrightknee = null;
    target.mcervicalspine = null;
    target.mthoraticspine = null;
    target.mlumbarspine = null;
    target.mLeftHand = null;
    target.mRightHand = null;
    target.mLeftFoot = null;
    target.mRightFoot = null;
    target.mFrame = null;
  }
}
