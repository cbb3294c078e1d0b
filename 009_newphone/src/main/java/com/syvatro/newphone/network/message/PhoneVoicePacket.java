/*
 * Splits voice recordings into numbered chunks and routes them. Clients send UPLOAD chunks that
 * PhoneVoiceStorage.receive collects on the server, and the server sends DATA or ERROR chunks that
 * PhoneVoiceNotes.receive takes on the client.
 */
package com.syvatro.newphone.network.message;

import com.syvatro.newphone.client.voice.PhoneVoiceNotes;
import com.syvatro.newphone.network.PhoneRequestLimits;
import com.syvatro.newphone.server.PhoneVoiceStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PhoneVoicePacket(String kind,String request,int index,int count,byte[] bytes){
/**
 * Null or empty data throws, as does data over 964096 bytes for UPLOAD or over 1924096 for other
 * kinds. The rest is cut into 24000-byte chunks tagged with an index and a total: 50000 bytes
 * gives n=(50000+23999)/24000=3 chunks of 24000, 24000 and 2000.
 */
public static List<PhoneVoicePacket>split(String kind,String request,byte[]data){int max="UPLOAD".equals(kind)?964096:1924096;if(data==null||data.length==0||data.length>max)throw new IllegalArgumentException();int n=(data.length+24000-1)/24000;List<PhoneVoicePacket>out=new ArrayList<>();for(int i=0;i<n;i++)out.add(new PhoneVoicePacket(kind,request,i,n,Arrays.copyOfRange(data,i*24000,Math.min(data.length,(i+1)*24000))));return out;}
public static void encode(PhoneVoicePacket p,FriendlyByteBuf b){b.m_130072_(p.kind,8);b.m_130072_(p.request,1600);b.m_130130_(p.index);b.m_130130_(p.count);b.m_130087_(p.bytes);}
public static PhoneVoicePacket decode(FriendlyByteBuf b){return new PhoneVoicePacket(b.m_130136_(8),b.m_130136_(1600),b.m_130242_(),b.m_130242_(),b.m_130101_(24000));}
public static void handle(PhoneVoicePacket p,Supplier<NetworkEvent.Context>supplier){NetworkEvent.Context c=supplier.get();ServerPlayer sender=c.getSender();
 // A non-null sender means the packet came from a client, so only UPLOAD within the VOICE limit is
 // accepted there. With no sender only DATA and ERROR reach client code, and any other pairing is
 // dropped.
 if(sender!=null&&"UPLOAD".equals(p.kind)&&PhoneRequestLimits.allow(sender,PhoneRequestLimits.Kind.VOICE))c.enqueueWork(()->PhoneVoiceStorage.receive(sender,p));
 else if(sender==null&&("DATA".equals(p.kind)||"ERROR".equals(p.kind)))c.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->PhoneVoiceNotes.receive(p)));
 c.setPacketHandled(true);}}
