/*
 * Shows a Minecraft calendar of 30-day months derived from the world's day counter, with a
 * seven-column day grid, a selected-day panel and a button that toggles a reminder for that day in
 * PhoneCalendarStore. Month and selection start unset at -1 and are filled on the first render
 * from the current day; after that, the arrow buttons, arrow keys and day-cell clicks change them.
 * Drawing and click handling compute the same cell positions separately, so layout changes must be
 * made in both. Days are converted to an absolute day number with absoluteDay before reminders are
 * queried or toggled.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.calendar.PhoneCalendarStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneCalendarScreen extends AbstractZPhoneScreen {
    private int displayedMonth = -1;
    private int selectedDay = -1;

    public ZPhoneCalendarScreen(){super(Component.m_237115_("screen.newphone.app.calendar"));}

    @Override
    public void m_88315_(GuiGraphics g,int mx,int my,float partialTick){
        m_280273_(g);
        drawWallpaper(g);
        drawStatusBar(g);
        long today=minecraftDay();
        int currentMonth=monthFor(today);
        int currentDay=dayOfMonth(today);
        if(displayedMonth<1)displayedMonth=currentMonth;
        // Defaults to today only when the displayed month is the current one; once set it stays at
        // or above 1, so this runs just once.
        if(selectedDay<1)selectedDay=displayedMonth==currentMonth?currentDay:1;
        drawText(g,PhoneSettingsStore.text("Takvim","Calendar"),22,58,20,0xFFFFFFFF,false);
        drawText(g,PhoneSettingsStore.text("Minecraft Ayı ","Minecraft Month ")+displayedMonth,22,91,9,0xFFB7C2CE,false);
        drawRoundedRect(g,x(226),y(83),x(250),y(107),size(10),0x552F4055);drawRoundedRect(g,x(256),y(83),x(280),y(107),size(10),0x552F4055);drawText(g,"‹",238,85,14,0xFFFFFFFF,true);drawText(g,"›",268,85,14,0xFFFFFFFF,true);
        for(int i=0;i<7;i++)drawText(g,DayOfWeek.of(i+1).getDisplayName(TextStyle.SHORT,PhoneSettingsStore.locale()),37+i*38,126,6,0xFF8895A4,true);
        // Cells fill row by row, 38 apart horizontally and 52 vertically; day 9 is i=8, row 1,
        // column 1, centred at (75, 211). The selected highlight takes precedence over the today
        // marker, and a yellow dot below marks a reminder.
        for(int day=1;day<=30;day++){int i=day-1;int row=i/7,col=i%7;int cx=37+col*38,cy=159+row*52;long abs=absoluteDay(displayedMonth,day);if(day==selectedDay)fillCircle(g,x(cx),y(cy),size(15),0xFFFF3B30);else if(displayedMonth==currentMonth&&day==currentDay)fillCircle(g,x(cx),y(cy),size(15),0xFF30445D);drawText(g,Integer.toString(day),cx,cy-7,9,0xFFFFFFFF,true);if(PhoneCalendarStore.hasReminder(abs))fillCircle(g,x(cx),y(cy+16),size(2),0xFFFFC94A);}
        long selected=absoluteDay(displayedMonth,selectedDay);
        drawRoundedRect(g,x(20),y(430),x(280),y(499),size(15),0xB91B2736);drawText(g,PhoneSettingsStore.text("Seçili","Selected"),34,444,7,0xFF8D9AAA,false);drawText(g,PhoneSettingsStore.text("Minecraft Günü ","Minecraft Day ")+selected,34,460,13,0xFFFFFFFF,false);
        // The button turns dark red and offers removal when the selected day already has a
        // reminder.
        boolean reminder=PhoneCalendarStore.hasReminder(selected);drawRoundedRect(g,x(20),y(513),x(280),y(552),size(14),reminder?0xFF7C3C45:0xFFFF3B30);drawText(g,PhoneSettingsStore.text(reminder?"Hatırlatıcıyı Kaldır":"Hatırlatıcı Ekle",reminder?"Remove Reminder":"Add Reminder",reminder?"Eliminar recordatorio":"Añadir recordatorio"),150,526,9,0xFFFFFFFF,true);
        drawText(g,PhoneSettingsStore.text("Bugün: Gün ","Today: Day ")+today+"  •  "+minecraftTime(),24,562,7,0xFF98A5B4,false);
        drawHomeIndicator(g);drawFrame(g);
    }

    @Override public boolean m_6375_(double mx,double my,int btn){
        if(btn==0){
            // The previous month is clamped at 1, the next is unbounded, and both reset the
            // selection to day 1.
            if(inside(mx,my,226,83,250,107)){displayedMonth=Math.max(1,displayedMonth-1);selectedDay=1;return true;}
            if(inside(mx,my,256,83,280,107)){displayedMonth++;selectedDay=1;return true;}
            // Each hit box is 32 wide and reaches 18 below the centre, so the reminder dot is
            // clickable too.
            for(int day=1;day<=30;day++){int i=day-1;int row=i/7,col=i%7;int cx=37+col*38,cy=159+row*52;if(inside(mx,my,cx-16,cy-16,cx+16,cy+18)){selectedDay=day;return true;}}
            if(inside(mx,my,20,513,280,552)){PhoneCalendarStore.toggleReminder(absoluteDay(displayedMonth,selectedDay));return true;}
        }
        return super.m_6375_(mx,my,btn);
    }

    /**
     * Left and Right behave like the month arrows.
     */
    @Override public boolean m_7933_(int key,int scan,int mods){if(key==GLFW.GLFW_KEY_LEFT){displayedMonth=Math.max(1,displayedMonth-1);selectedDay=1;return true;}if(key==GLFW.GLFW_KEY_RIGHT){displayedMonth++;selectedDay=1;return true;}if(key==GLFW.GLFW_KEY_ESCAPE){PhoneNavigationState.backOrHome(f_96541_);return true;}return super.m_7933_(key,scan,mods);}

    /**
     * Day numbering starts at 1: ticks 0–23999 are day 1, 24000 starts day 2; with no client or
     * level the result is day 1.
     */
    private long minecraftDay(){return f_96541_!=null&&f_96541_.f_91073_!=null?Math.floorDiv(f_96541_.f_91073_.m_46468_(),24000L)+1L:1L;}
    /**
     * Tick 0 maps to 06:00 because of the +6 hour offset; t=18500 gives hour (18+6) mod 24 = 0 and
     * minute 500*60/1000 = 30, so "00:30".
     */
    private String minecraftTime(){long t=f_96541_!=null&&f_96541_.f_91073_!=null?Math.floorMod(f_96541_.f_91073_.m_46468_(),24000L):0L,h=Math.floorMod(t/1000L+6L,24L),m=t%1000L*60L/1000L;return String.format(Locale.ROOT,"%02d:%02d",h,m);}
    // Minecraft months are fixed at 30 days
    private static int monthFor(long day){return (int)((Math.max(1L,day)-1L)/30L)+1;}
    /**
     * Day 31 is day 1 of month 2; values below 1 are treated as day 1.
     */
    private static int dayOfMonth(long day){return (int)((Math.max(1L,day)-1L)%30L)+1;}
    /**
     * Reverses monthFor/dayOfMonth with clamping: month 2, day 5 gives 35, and a day outside 1–30
     * is pulled into range.
     */
    private static long absoluteDay(int month,int day){return (Math.max(1,month)-1L)*30L+Math.max(1,Math.min(30,day));}
}
