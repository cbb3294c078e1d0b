/*
 * Places a trade chat panel beside the phone on the side with more free room, at most 320 wide and
 * full screen height minus margins.
 */
package com.syvatro.newphone.marketplace.trade;

public final class TradeChatLayout {
	private TradeChatLayout() {}
	public record Rect(int x, int y, int width, int height) { public boolean contains(double px, double py) { return px >= x && px < x + width && py >= y && py < y + height; } }
	public static Rect place(int screenWidth, int screenHeight, int phoneLeft, int phoneRight) {
		int margin = 4, gap = 6, left = Math.max(0, phoneLeft - margin - gap), right = Math.max(0, screenWidth - margin - gap - phoneRight);
		// Ties go right, e.g. screen 800 with phone 300..500 gives 290 on each side, so the panel
		// sits at x 506, width 290.
		boolean placeRight = right >= left; int available = placeRight ? right : left, width = Math.min(320, available);
		return new Rect(placeRight ? phoneRight + gap : phoneLeft - gap - width, margin, width, Math.max(0, screenHeight - margin * 2));
	}
}
