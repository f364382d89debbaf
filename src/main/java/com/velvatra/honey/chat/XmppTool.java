/*
 * Keeps one shared XMPP TCP connection for the app. The private constructor builds a configuration
 * with required TLS and automatic reconnection. connServer then lazily creates the connection and
 * connects it on a background thread while holding the instance lock. Connecting and logging in
 * are separate steps, and login needs a connection that is connected but not yet authenticated.
 * clearCon tears everything down and nulls con, while disConnectServer delays that teardown by
 * five minutes through the task timer.
 */
package com.velvatra.honey.chat;

import android.util.Log;

import com.velvatra.honey.common.MainParameter;
import com.velvatra.honey.common.MyApplication;
import com.velvatra.honey.common.ResourceManager;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.ping.provider.PingProvider;

/**
 * 
 * XMPP 连接工具类
 */
public class XmppTool {

	/**
	 * Written from background threads (connServer, the timer, reSetCon) and read by callers, hence
	 * volatile; null means no connection was built or it was cleared.
	 */
	private volatile XMPPTCPConnection con;
	private static XmppTool instance;
	/**
	 * Pending delayed-disconnect timer; non-null only between disConnectServer scheduling it and
	 * its teardown or cancellation.
	 */
	private Timer task; 
	public static int connectStatus=0;
	
	private XmppTool() {
		
		// 服务器配置信息
		connConfig = new ConnectionConfiguration(MainParameter.HOST,
				MainParameter.PORT, MainParameter.SERVERNAME);
		connConfig.setReconnectionAllowed(true);// 设置断开后重连
		connConfig.setDebuggerEnabled(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);// 是否校验证书
		connConfig.setSendPresence(true);
		//启用 / 禁用SOCKS5 IP本地代理
		Socks5Proxy.setLocalSocks5ProxyEnabled(false);
		
		// Registers the parser for urn:xmpp:ping IQ packets so ping requests on this connection
		// can be read.
		ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());  
	}
	
	public  XMPPConnection getCon() {
		// Only starts an asynchronous connect and returns con at once, so the result may still be
		// null, unconnected or unauthenticated.
		if (con == null || !con.isConnected() || !con.isAuthenticated()) {
			connServer();
		}
		return con;
	}
	
	public void reSetCon(){
		
		// Runs off the caller's thread; clearCon finishes before connServer, so a fresh connection
		// is built from null rather than reusing the old one.
		Thread mThread=new Thread(){
			@Override
			public void run() {
				clearCon();
				 connServer();
			}
		};
		mThread.start();
		
	}
	
	/**
	 * Locks the instance, the same lock connServer's thread takes, so teardown and connection
	 * setup never overlap.
	 */
	public synchronized void clearCon(){
		try{
			if(task!=null){
				task.cancel();
				task=null;
			}
			if(con != null){
				ChatManager chatManager=ChatManager.getInstanceFor(con);
				Collection<ChatManagerListener> list=	chatManager.getChatListeners();
				// Removes every registered chat listener so none stays attached to the connection
				// being dropped.
				for (Iterator<ChatManagerListener> ite=list.iterator(); ite.hasNext();){
                    ChatManagerListener listener= ite.next();
                    chatManager.removeChatListener(listener);
				}
				
				MyApplication.getInstance().myChatManagerListener=null;
				con.disconnect();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Runs even when teardown throws, so the next connServer always builds a new connection.
		con=null;
	}
	
	
	public boolean isConnected(){
		return con != null && con.isConnected() && con.isAuthenticated();
	}
	
	public static XmppTool getInstance() {
		if (instance == null) {
			instance = new XmppTool();
		}
		return instance;
	}
	
	public void checkAlive(){
		
		if(con!=null){
			try {
				// Reconnects the transport only; authentication still needs a later login call.
				if(con!=null && !con.isConnected()){
					con.connect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void login() throws XMPPException,
			SmackException, SaslException, IOException{
		// Does nothing unless connected, not yet authenticated, and the stored profile has both
		// userId and tId; tId is sent as the password.
		if(con!=null && con.isConnected() && !con.isAuthenticated()){
			if(ResourceManager.mMyProfile!=null && ResourceManager.mMyProfile.userId!=null && ResourceManager.mMyProfile.tId!=null ){
				 	con.login(ResourceManager.mMyProfile.userId, ResourceManager.mMyProfile.tId);
			}
		}
	}
	
	ConnectionConfiguration connConfig = null;
	/**
	 * Returns immediately; connect failures are only printed, which leaves con built but
	 * unconnected.
	 */
	public void connServer() {
		Thread mThread = new Thread() {
			@Override
			public void run() {
				synchronized (XmppTool.this) {
					if(con == null){
						con=new XMPPTCPConnection(connConfig);
					}
					try {
					    if(!con.isConnected()){
					    	 con.connect();
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		};
		mThread.start();

	}
	
	public void disConnectServer(){
		Log.e("................disConnectServer...................", "...............start............");
		if(task!=null){
			task.cancel();
		}
		// Cancelling any earlier timer first means a repeated call restarts the five-minute wait.
		task = new Timer();
		
		// 5 分钟后断开连接
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				
				Log.e("................disConnectServer...................", "...............end............");
				clearCon();
				task=null;
			}
		};
		
		// 5*60*1000 = 300000 ms, so clearCon runs five minutes later unless cancelTimer is called
		// first.
		task.schedule(timerTask, 5*60*1000);
	}
	
	public boolean isConConnected(){
		return (con!=null && con.isConnected());
	}
	
	public boolean isAlived(){
		// True only while a delayed disconnect is pending and the transport is connected;
		// authentication is not checked.
		return (task!=null && con!=null && con.isConnected());
	}
	
	public void cancelTimer(){
		if(task!=null){
			task.cancel();
			task=null;
		}
	}
	
	public void goOnline() {
		if(con!=null){
			// If not connected, the exception is printed and no presence is sent.
			Presence presence = new Presence(Presence.Type.available);
			try {
				con.sendPacket(presence);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
