/*
 * Connects the views of a course player screen to a CoursePlayerFragment and routes their clicks
 * back to it. The constructor looks up each view by resource id in the source view, casts it to
 * the field's type and stores it on the target. Views that react to taps also get a
 * DebouncingOnClickListener that forwards to target.onViewClicked or target.onLimpidClick, and
 * this object keeps its own reference to each of them. unbind is the counterpart to construction
 * and may run only once: it clears the fragment's fields, detaches every listener through the kept
 * references, then hands over to the parent binding.
 */
package com.learn.sxzjpx.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.view.MkPlayerTouch;
import com.learn.sxzjpx.view.MkPlayerView;

/**
 * Extends BaseFragment_ViewBinding so the parent binds its own fields first, through the super
 * call, and releases them last, in unbind.
 */
public class CoursePlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind; a null here is how a second unbind is detected.
   */
  private CoursePlayerFragment target;

  /**
   * One kept reference per listener, so unbind can remove every listener, including those on the
   * last four views, which the fragment holds no field for.
   */
  private View viewImgFullwindow;
  private View viewImgPlayer;
  private View viewTvLimpid;
  private View viewLlLimpidSelected;
  private View viewTvLimpidBq;
  private View viewVideoImgMenu;
  private View viewTvLimpidGq;
  private View viewTvLimpidLc;
  private View viewVideoBtnBack;
  private View viewImgBackgroupPlay;

  @UiThread
  public CoursePlayerFragment_ViewBinding(final CoursePlayerFragment target, View source) {
    // Runs first so the base binding's views are in place before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // Throws an IllegalStateException naming the field when the id is missing from the layout or
    // the view is not of the requested type, so a layout mismatch fails at bind time rather than
    // at first use.
    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", MkPlayerView.class);
    target.touchView = Utils.findRequiredViewAsType(source, R.id.touchView, "field 'touchView'", MkPlayerTouch.class);
    // Views that have both a field and a click handler are looked up once as a plain View and then
    // cast, so the field, the kept reference and the listener all share the same instance.
    view = Utils.findRequiredView(source, R.id.img_fullwindow, "field 'imgFullwindow' and method 'onViewClicked'");
    target.imgFullwindow = Utils.castView(view, R.id.img_fullwindow, "field 'imgFullwindow'", ImageView.class);
    viewImgFullwindow = view;
    // The debouncing listener ignores a click that arrives before the main thread has come round
    // again after the previous one, so a fast double tap reaches the fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Several buttons share onViewClicked, so the fragment must tell them apart by the view
        // passed in.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_player, "field 'imgPlayer' and method 'onViewClicked'");
    target.imgPlayer = Utils.castView(view, R.id.img_player, "field 'imgPlayer'", ImageView.class);
    viewImgPlayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.seek = Utils.findRequiredViewAsType(source, R.id.seek, "field 'seek'", SeekBar.class);
    target.tvProTimer = Utils.findRequiredViewAsType(source, R.id.tv_pro_timer, "field 'tvProTimer'", TextView.class);
    target.tvProTimer2 = Utils.findRequiredViewAsType(source, R.id.tv_pro_timer2, "field 'tvProTimer2'", TextView.class);
    target.tv_video_title = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tv_video_title'", TextView.class);
    // These three are bound as plain View with no cast, so any view type in the layout fits them.
    target.ll_progress = Utils.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
    target.videoBottomLayout = Utils.findRequiredView(source, R.id.video_bottom_layout, "field 'videoBottomLayout'");
    target.videoTopLayout = Utils.findRequiredView(source, R.id.video_top_layout, "field 'videoTopLayout'");
    view = Utils.findRequiredView(source, R.id.tv_limpid, "field 'tvLimpid' and method 'onViewClicked'");
    target.tvLimpid = Utils.castView(view, R.id.tv_limpid, "field 'tvLimpid'", TextView.class);
    viewTvLimpid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_limpid_selected and the tv_limpid_bq, tv_limpid_gq and tv_limpid_lc views all route to
    // onLimpidClick rather than onViewClicked.
    view = Utils.findRequiredView(source, R.id.ll_limpid_selected, "field 'llLimpidSelected' and method 'onLimpidClick'");
    target.llLimpidSelected = Utils.castView(view, R.id.ll_limpid_selected, "field 'llLimpidSelected'", ViewGroup.class);
    viewLlLimpidSelected = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    // The field name does not follow the id here: tv_limpid_bq is stored as currentLimpid.
    view = Utils.findRequiredView(source, R.id.tv_limpid_bq, "field 'currentLimpid' and method 'onLimpidClick'");
    target.currentLimpid = Utils.castView(view, R.id.tv_limpid_bq, "field 'currentLimpid'", TextView.class);
    viewTvLimpidBq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_img_menu, "field 'videoImgMenu' and method 'onViewClicked'");
    target.videoImgMenu = Utils.castView(view, R.id.video_img_menu, "field 'videoImgMenu'", ImageView.class);
    viewVideoImgMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlPlay = Utils.findRequiredViewAsType(source, R.id.rl_play, "field 'rlPlay'", RelativeLayout.class);
    // Method-only binding: the fragment keeps no field for this view, so only this object holds
    // it, for removing the listener later.
    view = Utils.findRequiredView(source, R.id.tv_limpid_gq, "method 'onLimpidClick'");
    viewTvLimpidGq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_limpid_lc, "method 'onLimpidClick'");
    viewTvLimpidLc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_btn_back, "method 'onViewClicked'");
    viewVideoBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_backgroup_play, "method 'onViewClicked'");
    viewImgBackgroupPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CoursePlayerFragment target = this.target;
    // A second unbind fails fast instead of calling setOnClickListener on references that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields releases the view tree while the fragment object itself
    // stays alive.
    target.player = null;
    target.touchView = null;
    target.imgFullwindow = null;
    target.imgPlayer = null;
    target.seek = null;
    target.tvProTimer = null;
    target.tvProTimer2 = null;
    target.tv_video_title = null;
    target.ll_progress = null;
    target.videoBottomLayout = null;
    target.videoTopLayout = null;
    target.tvLimpid = null;
    target.llLimpidSelected = null;
    target.currentLimpid = null;
    target.videoImgMenu = null;
    target.rlPlay = null;

    // Each listener is removed before its reference is dropped; the listeners capture target, so a
    // view left holding one would keep the fragment reachable.
    viewImgFullwindow.setOnClickListener(null);
    viewImgFullwindow = null;
    viewImgPlayer.setOnClickListener(null);
    viewImgPlayer = null;
    viewTvLimpid.setOnClickListener(null);
    viewTvLimpid = null;
    viewLlLimpidSelected.setOnClickListener(null);
    viewLlLimpidSelected = null;
    viewTvLimpidBq.setOnClickListener(null);
    viewTvLimpidBq = null;
    viewVideoImgMenu.setOnClickListener(null);
    viewVideoImgMenu = null;
    viewTvLimpidGq.setOnClickListener(null);
    viewTvLimpidGq = null;
    viewTvLimpidLc.setOnClickListener(null);
    viewTvLimpidLc = null;
    viewVideoBtnBack.setOnClickListener(null);
    viewVideoBtnBack = null;
    viewImgBackgroupPlay.setOnClickListener(null);
    viewImgBackgroupPlay = null;

    // The parent clears its bindings last, which reverses the constructor's order.
    super.unbind();
  }
}
