/*
 * Records, reviews and sends a voice note to a peer over the given channel, driving the shared
 * PhoneVoiceNotes recorder. A button-0 press on the central button starts recording and sets held,
 * and m_6348_ finishes the recording when button 0 is reported there while held is set. Once
 * PhoneVoiceNotes reports a recorded clip, the record button is replaced by a review bar with
 * delete, listen and send. The recorder is cancelled both in the constructor and in m_7861_, so
 * leftover state from elsewhere is cleared on entry and discarded on exit.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneGroupClient;
import com.syvatro.newphone.client.data.PhoneMessageClient;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.voice.PhoneVoiceNotes;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneStateData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Hold-to-record voice note recorder.
 */
public final class PhoneVoiceNoteScreen extends AbstractZPhoneScreen {
    /**
     * held marks a recording begun by this screen, so only that hold is finished.
     */
    private final String peer;private final String channel;private boolean held;
    /**
     * Cancelling here clears any clip or playback left in the shared recorder.
     */
    public PhoneVoiceNoteScreen(String peer,String channel){super(Component.m_237113_(PhoneSettingsStore.text("Ses kaydı","Voice note")));this.peer=peer;this.channel=channel;PhoneVoiceNotes.cancel();}

    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){m_280273_(graphics);
        drawRoundedRect(graphics,x(3),y(40),x(297),y(606),size(22),0xFF09090B);drawStatusBar(graphics);
        // All state is re-read from PhoneVoiceNotes on each draw. ready means a finished clip
        // exists.
        boolean recording=PhoneVoiceNotes.recording();boolean preparing=PhoneVoiceNotes.preparing();boolean ready=PhoneVoiceNotes.recorded()!=null;boolean playing=PhoneVoiceNotes.playing();int blue=0xFF0A84FF;int red=0xFFFF453A;int white=0xFFF5F5F7;
        PhoneModernText.drawColored(graphics,"‹",x(20),y(58),size(22),blue);PhoneModernText.drawCenteredColored(graphics,PhoneSettingsStore.text("Ses kaydı","Voice note"),x(150),y(68),size(12),white);
        // peer is looked up both as a group and as a contact. If both match, the contact name is
        // drawn over the group name at the same spot.
        PhoneStateData.GroupEntry group=PhoneGroupClient.group(peer);if(group!=null)PhoneModernText.drawCenteredColoredFitted(graphics,group.name,x(150),y(106),size(8),size(234),0xFF98989F);PhoneStateData.PlayerEntry contact=PhoneClientData.contactByUuid(peer);if(contact!=null)PhoneModernText.drawCenteredColoredFitted(graphics,contact.name,x(150),y(106),size(8),size(234),0xFF98989F);
        // Status goes by precedence: recording, then preparing, then ready, then idle. Only
        // recording is drawn in red and shows the dot.
        String status=recording?PhoneSettingsStore.text("KAYDEDİLİYOR","RECORDING"):preparing?PhoneSettingsStore.text("HAZIRLANIYOR","PREPARING"):ready?PhoneSettingsStore.text("SES NOTU","VOICE NOTE"):PhoneSettingsStore.text("KAYDA HAZIR","READY TO RECORD");int statusColor=recording?red:blue;PhoneModernText.drawCenteredColored(graphics,status,x(150),y(161),size(7),recording?statusColor:0xFF98989F);if(recording)fillCircle(graphics,x(150),y(143),size(3),0xFFFF9F0A);
        // During playback the clock shows the playback position instead of the clip length.
        long duration=PhoneVoiceNotes.durationMillis();long shown=playing?PhoneVoiceNotes.playbackMillis():duration;PhoneModernText.drawCenteredLight(graphics,PhoneVoiceVisuals.time(shown),x(150),y(191),size(38));
        // A playback progress value is passed only while a clip is ready and playing, and -1
        // otherwise.
        drawRoundedRect(graphics,x(22),y(258),x(278),y(341),size(20),0xFF17171B);PhoneVoiceVisuals.waveform(this,graphics,39,299,224,47,PhoneVoiceNotes.recordingWaveform(),ready&&playing?PhoneVoiceNotes.playbackProgress():-1,statusColor,0xFF3A3A43);
        String hint=recording?PhoneSettingsStore.text("Bitirmek için bırak","Release to finish"):preparing?PhoneSettingsStore.text("Ses notun hazırlanıyor","Preparing your voice note"):ready?PhoneSettingsStore.text("Göndermeden önce dinle","Listen before sending"):PhoneSettingsStore.text("Kaydetmek için basılı tut","Touch and hold to record");PhoneModernText.drawCenteredColoredFitted(graphics,hint,x(150),y(363),size(9),size(258),0xFF98989F);
        // Without a clip the record button is drawn, and it is greyed while preparing, just as the
        // click handler ignores presses then. maxSeconds is used only for the label on this
        // screen.
        if(ready){drawReview(graphics,mouseX,mouseY,playing);}else{boolean hover=inside(mouseX,mouseY,115,417,185,487)&&!preparing;fillCircle(graphics,x(150),y(452),size(35),recording?0xFF49201F:hover?0xFF39393F:0xFF29292E);fillCircle(graphics,x(150),y(452),size(31),preparing?0xFF242428:recording?red:white);if(recording)PhoneVoiceVisuals.play(this,graphics,150,452,1.3f,true,-1);else PhoneVoiceVisuals.microphone(this,graphics,150,452,1.3f,preparing?0xFF68686F:0xFF17171B);PhoneModernText.drawCenteredColored(graphics,PhoneSettingsStore.text("Basılı tut","Hold to record"),x(150),y(506),size(8),0xFF98989F);}        String error=PhoneVoiceNotes.error();PhoneModernText.drawCenteredColoredFitted(graphics,error,x(150),y(545),size(8),size(254),0xFFFF827C);int maxSeconds=30;PhoneModernText.drawCenteredColored(graphics,PhoneSettingsStore.text(maxSeconds+" saniyeye kadar","Up to "+maxSeconds+" seconds"),x(150),y(575),size(7),0xFF64646D);drawHomeIndicator(graphics);drawFrame(graphics);}
    /**
     * The three circles are centred at x 54, 150 and 246. Their hover rectangles match the hit
     * areas in the click handler, so both must change together.
     */
    private void drawReview(GuiGraphics graphics,int mouseX,int mouseY,boolean playing){drawRoundedRect(graphics,x(22),y(415),x(278),y(490),size(24),0xFF17171B);
        fillCircle(graphics,x(54),y(452),size(22),inside(mouseX,mouseY,30,428,78,476)?0xFF333339:0xFF242428);PhoneVoiceVisuals.trash(this,graphics,54,452,0xFF98989F);fillCircle(graphics,x(150),y(452),size(26),inside(mouseX,mouseY,120,422,180,482)?0xFF44444C:0xFF303037);PhoneVoiceVisuals.play(this,graphics,150,452,1.4f,playing,0xFFFFFFFF);fillCircle(graphics,x(246),y(452),size(23),inside(mouseX,mouseY,220,426,272,478)?0xFF379AFF:0xFF0A84FF);PhoneVoiceVisuals.send(this,graphics,246,452,0xFFFFFFFF);label(graphics,54,PhoneSettingsStore.text("Sil","Delete"));label(graphics,150,playing?PhoneSettingsStore.text("Durdur","Stop"):PhoneSettingsStore.text("Dinle","Listen"));label(graphics,246,PhoneSettingsStore.text("Gönder","Send"));}
    private void label(GuiGraphics graphics,int centerX,String text){PhoneModernText.drawCenteredColored(graphics,text,x(centerX),y(506),size(8),0xFF98989F);}
    @Override public boolean m_6375_(double mouseX,double mouseY,int button){
        if(button!=0)return super.m_6375_(mouseX,mouseY,button);if(inside(mouseX,mouseY,10,48,54,95)){PhoneNavigationState.backOrHome(f_96541_);return true;}
        boolean hasRecording=PhoneVoiceNotes.recorded()!=null;
        // A press on the record button is ignored while a clip exists or the recorder is
        // preparing.
        if(!hasRecording&&!PhoneVoiceNotes.preparing()&&inside(mouseX,mouseY,115,417,185,487)){held=true;PhoneVoiceNotes.begin();return true;}
        // The listen button calls preview whatever the playing state, and only its label switches
        // between Listen and Stop. Send derives the message type from channel: MESSAGE becomes
        // VOICE, and any other channel, such as GROUP, becomes GROUP_VOICE. It then leaves the
        // screen.
        if(hasRecording){if(inside(mouseX,mouseY,30,428,78,476)){PhoneVoiceNotes.cancel();return true;}if(inside(mouseX,mouseY,120,422,180,482)){PhoneVoiceNotes.preview();return true;}if(inside(mouseX,mouseY,220,426,272,478)){String type=channel.equals("MESSAGE")?"VOICE":channel+"_VOICE";PhoneMessageClient.send(peer,type,"","","",PhoneVoiceNotes.recorded());PhoneNavigationState.backOrHome(f_96541_);return true;}}
        return super.m_6375_(mouseX,mouseY,button);}
    /**
     * Button 0 events pass to the parent unless a hold begun on this screen is active. Escape
     * leaves without sending anything.
     */
    @Override public boolean m_6348_(double mouseX,double mouseY,int button){if(button==0&&held){held=false;PhoneVoiceNotes.finish();return true;}return super.m_6348_(mouseX,mouseY,button);}    @Override public boolean m_7933_(int keyCode,int scanCode,int modifiers){if(keyCode==GLFW.GLFW_KEY_ESCAPE){PhoneNavigationState.backOrHome(f_96541_);return true;}return super.m_7933_(keyCode,scanCode,modifiers);}
    /**
     * held is cleared and the recorder cancelled before the parent runs, so an unsent clip is
     * discarded.
     */
    @Override public void m_7861_(){held=false;PhoneVoiceNotes.cancel();super.m_7861_();}}
