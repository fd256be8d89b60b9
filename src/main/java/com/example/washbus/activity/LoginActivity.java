/*
 * Signs a courier in by phone number and password, or skips the form when a saved isLogin flag is
 * set. A tap starts a LoginThread that posts the pair as a form to the server's BOLogin call and
 * reports through the handler by code: 1 with the parsed JSON on HTTP 200, 2 on another status, 8
 * on an I/O or runtime failure. On code 1 the handler, on the main thread, stores the courier in
 * the static fields and through AppInfo, sets the flag and opens SecondActivity.
 */
package com.example.washbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.washbus.R;
import com.example.washbus.util.AppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity{
	/**
	 * Static, so the values outlive this activity, which finishes right after login.
	 */
	public static int userId;//登录的快递员id
	public static String password;//登录密码
	/**
	 * Read from the server.url system property, with the literal as fallback; not final, so it can
	 * be replaced at run time.
	 */
	public static String serverUrl = System.getProperty("server.url", "http://203.0.113.10");//服务器地址
	@ViewInject(R.id.et_phonenumber)
	private EditText et_phonenumber;//输入手机号
	@ViewInject(R.id.et_password)
	private EditText et_password;//输入密码
	@ViewInject(R.id.btn_login)
	private Button btn_login;//登录按钮
	private SharedPreferences preferences;
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8://网络连接失败
				Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 2://手机号或密码错误
				Toast.makeText(LoginActivity.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case 1://登录成功
				// Code 1 is the only message sent with an object: the answer parsed into a
				// JsonObject with Id, UserName and PhoneNumber.
				JsonObject user=(JsonObject) msg.obj;
				userId=user.get("Id").getAsInt();
				password=et_password.getText().toString();
				AppInfo.setUserId(LoginActivity.this, userId);
				AppInfo.setPassWord(LoginActivity.this, password);
				AppInfo.setUserName(LoginActivity.this, user.get("UserName").getAsString());
				AppInfo.setPhoneNumber(LoginActivity.this, user.get("PhoneNumber").getAsString());
				// commit writes synchronously, so the flag is stored before this activity finishes
				// and the next start can skip the form.
				preferences.edit().putBoolean("isLogin", true).commit();
				toSecond();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("save", MODE_PRIVATE);
		// Remembered login: restores the static fields from AppInfo and returns before
		// setContentView, so no layout is inflated.
		if (preferences.getBoolean("isLogin", false)) {//已登录，直接进入
			userId=AppInfo.getUserId(this);
			password=AppInfo.getPassWord(this);
			toSecond();
			return;
		}
		setContentView(R.layout.activity_login);
		// Must follow setContentView, since the injected views are looked up in the inflated
		// layout.
		ViewUtils.inject(this);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network call runs off the main thread; each tap starts a new thread with
				// both fields read at the moment of the tap.
				new LoginThread(et_phonenumber.getText().toString(), et_password.getText().toString()).start();
			}
		});
	}
	private void toSecond(){
		startActivity(new Intent(this, SecondActivity.class));
		finish();
	}
	class LoginThread extends Thread{
		String phoneNumber;
		String pwd;
		LoginThread(String phoneNumber,String pwd){
			this.phoneNumber=phoneNumber;
			this.pwd=pwd;
		}
		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient(); 
			//请求超时  
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);  
			//读取超时  
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);  
			HttpPost httpPost=new HttpPost(serverUrl + "/API/BOLogin?");  
			try {
				List<NameValuePair> params=new ArrayList<NameValuePair>();  
				params.add(new BasicNameValuePair("PhoneNumber",phoneNumber));  
				params.add(new BasicNameValuePair("Password",pwd));  
				httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
				HttpResponse httpResp = httpClient.execute(httpPost);//执行post请求  
				int code = httpResp.getStatusLine().getStatusCode();  
				// Any status but 200 is reported as a wrong phone number or password, code 2,
				// without reading the body.
				if (HttpStatus.SC_OK == code) {  
					HttpEntity entity = httpResp.getEntity();  
					String content = EntityUtils.toString(entity, "UTF-8");  
					Gson gson=new Gson();
					handler.obtainMessage(1, gson.fromJson(content, JsonObject.class)).sendToTarget();
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			} catch (RuntimeException e) {//返回数据无法解析
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			}
		}
	}
}
