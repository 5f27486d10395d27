/*
 * Derives layout sizes in pixels from the screen size and density held in static fields.
 * setScreenWH stores the usable size and runs calcGlobalDimens, which fills the title bar, footer,
 * tab, album grid, settings and login sizes, with all album sizes coming from calcAlbumDimen.
 * Until setScreenWH runs, the derived fields stay 0 and the screen size defaults to 480 by 800.
 */
package com.zalrabex.util;

import android.os.Bundle;

public class DimenCalcClass {
	private static String LOG_TAG = "DimenCalcClass";

	// constants
	public static double INCH_PER_CM = 0.393700787;

	// globals
	public static int mScreenW = 480;
	public static int mScreenH = 800;
	/**
	 * Used as pixels per inch for footer_h; set it before setScreenWH, since setDensity alone
	 * recomputes nothing.
	 */
	public static int mDensity = 1;

	// card dimen info
	public static double ALBUM_COLUMN = 2.;
	public static double TITLEBAR_H_SCALE = 0.075;
	public static double FOOTER_H_CM = 0.7;
	public static double FOOTER_H_SCALE = 0.09;
	public static double FOOTER_TAB_NUM = 4.;
	public static double GRIDFOOTER_H_SCALE = 0.;
	public static double ALBUM_W_FACTOR = 32.;
	public static double ALBUM_MARGIN_FACTOR = 1.;
	public static double DISCOV_TAB_H_SCALE = 0.1;
	public static double USERPAGE_USERINFO_H_SCALE = 0.15;
	public static double SETTING_SCREEN_RATIO = 2. / 3.;
	public static double SETTING_MARGIN_RATIO = 1. / 18.;
	
	public static int footer_h, footer_w, gridfooter_h, titlebar_h;
	public static int discov_album_w, discov_album_h, discov_album_margin;
	public static int subscribe_album_w, subscribe_album_h, subscribe_album_margin;
	public static int discov_tab_h;
	public static int userpage_userinfo_h, userpage_album_w, userpage_album_h, userpage_album_margin;
	public static int login_form_w;
	public static int setting_block_w, setting_block_margin_w;

	public static void setDensity(int density) {
		DimenCalcClass.mDensity = density;
	}

	public static void setScreenWH(int w, int h, int titleBarH) {
		DimenCalcClass.mScreenW = w;
		// A title bar height of 0 falls back to 38, so 800 minus 38 leaves 762.
		DimenCalcClass.mScreenH = h - (titleBarH == 0 ? 38 : titleBarH);
		calcGlobalDimens();
	}

	public static void calcGlobalDimens() {
		titlebar_h = (int)(mScreenH * TITLEBAR_H_SCALE);
		// Centimetres to inches times density: with density 240, 0.7 × 0.3937 × 240 = 66.1, giving
		// 66.
		footer_h = (int)(FOOTER_H_CM * INCH_PER_CM * mDensity);
		footer_w = (int)(mScreenW / FOOTER_TAB_NUM);
		
		// Must be set before the album helpers below, because calcAlbumDimen subtracts
		// gridfooter_h.
		gridfooter_h = (int)(mScreenH * GRIDFOOTER_H_SCALE);
		discov_tab_h = (int)(mScreenH * DISCOV_TAB_H_SCALE);
		userpage_userinfo_h = (int)(mScreenH * USERPAGE_USERINFO_H_SCALE);
		setDiscovAlbumDimen();
		setSubscribeAlbumDimen();
		setUserpageAlbumDimen();
		
		// The settings block is limited by both height and width and takes the smaller: at 480 by
		// 762, 762 × 2/3 / (1/3 + 3) = 152.4 and 480 × 2/3 / (2/9 + 2) = 144, so the block is 144
		// with margin 8.
		double settings_block_w_t1 = mScreenH * SETTING_SCREEN_RATIO / (6. * SETTING_MARGIN_RATIO + 3.);
		double settings_block_w_t2 = mScreenW * SETTING_SCREEN_RATIO / (4. * SETTING_MARGIN_RATIO + 2.);
		settings_block_w_t1 = settings_block_w_t1 < settings_block_w_t2 ? settings_block_w_t1 : settings_block_w_t2;
		setting_block_w = (int) settings_block_w_t1;
		setting_block_margin_w = (int) (settings_block_w_t1 * SETTING_MARGIN_RATIO);
		
		login_form_w = (int) (mScreenW * SETTING_SCREEN_RATIO);
	}

	public static void setDiscovAlbumDimen() {
		// The discover tab height fills the title bar slot here, and the footer height is
		// subtracted as well.
		Bundle retBundle = calcAlbumDimen(DISCOV_TAB_H_SCALE, FOOTER_H_SCALE, 3.);
		discov_album_w = retBundle.getInt("album_w");
		discov_album_h = retBundle.getInt("album_h");
		discov_album_margin = retBundle.getInt("album_margin");
	}
	
	public static void setSubscribeAlbumDimen() {
		Bundle retBundle = calcAlbumDimen(TITLEBAR_H_SCALE, 0, 3.);
		subscribe_album_w = retBundle.getInt("album_w");
		subscribe_album_h = retBundle.getInt("album_h");
		subscribe_album_margin = retBundle.getInt("album_margin");
	}
	
	public static void setUserpageAlbumDimen() {
		Bundle retBundle = calcAlbumDimen(TITLEBAR_H_SCALE + USERPAGE_USERINFO_H_SCALE, 0, 3.);
		userpage_album_w = retBundle.getInt("album_w");
		userpage_album_h = retBundle.getInt("album_h");
		userpage_album_margin = retBundle.getInt("album_margin");
	}

	public static Bundle calcAlbumDimen(double titlebar_h_scale, double footer_h_scale, double album_row) {
		int t_titlebar_h = (int) (mScreenH * titlebar_h_scale);
		int t_footer_h = (int) (mScreenH * footer_h_scale);
		// Two columns of width 32 with three margins of 1: 480 × 32 / 67 = 229.25, giving 229,
		// then margin (480 − 458) / 3 = 7.
		int album_w = (int) (mScreenW * (ALBUM_W_FACTOR / (ALBUM_COLUMN * ALBUM_W_FACTOR + (ALBUM_COLUMN + 1) * ALBUM_MARGIN_FACTOR)));
		int album_margin = (int) ((mScreenW - ALBUM_COLUMN * album_w) / (ALBUM_COLUMN + 1));
		// Splits the height left after bars and four margins over three rows: for discover at 762
		// high, (762 − 76 − 68 − 0 − 28) / 3 = 196.
		int album_h = (int) ((mScreenH - t_titlebar_h - t_footer_h - gridfooter_h - (1 + album_row) * album_margin) / album_row);

		Bundle bundle = new Bundle();
		bundle.putInt("album_margin", album_margin);
		bundle.putInt("album_w", album_w);
		bundle.putInt("album_h", album_h);
		return bundle;
	}

}
