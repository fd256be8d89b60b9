/*
 * Lets a user change the login password. A click on the confirm button checks that the two
 * new-password fields match, shows a loading dialog and starts ChangePwdThread. The thread posts
 * the id from LoginActivity with the old and new passwords to the server's BOChangePassword
 * endpoint. It reports back through handler with a code: 1 when the JSON reply has Status true, 2
 * for a false Status, a non-200 reply or an unparsable body, and 8 for network errors. handler
 * dismisses the dialog, then either closes the activity or shows a toast.
 */
package com.example.washbus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.washbus.R;
import com.example.washbus.view.MyDialog;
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

public class PwdChangeActivity extends Activity{
	@ViewInject(R.id.et_inputoldpwd)
	private EditText et_inputoldpwd;//输入旧密码
	@ViewInject(R.id.et_inputpasswordnew)
	private EditText et_inputpasswordnew;//输入新密码
	@ViewInject(R.id.et_inputpasswordagain)
	private EditText et_inputpasswordagain;//重复确认密码
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;//确认修改按钮
	MyDialog myDialog;//转圈框
	/**
	 * Built during activity construction on the main thread, so codes sent from ChangePwdThread
	 * are handled on the UI thread, where the dialog and toasts can be used.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8://网络连接超时
				myDialog.dismissLoadingdlg();
				// The only two codes that leave the screen open are 8 here and 2 below; code 1
				// closes it.
				Toast.makeText(PwdChangeActivity.this, "网络连接超时", 1000).show();
				break;
			case 1://修改登录密码成功
				myDialog.dismissLoadingdlg();
				PwdChangeActivity.this.finish();
				break;
			case 2://修改登录密码失败
				myDialog.dismissLoadingdlg();
				Toast.makeText(PwdChangeActivity.this, "修改密码失败", 1000).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdchange);
		// Fills the @ViewInject fields from the layout. It must come after setContentView and
		// before setListener, or btn_sure would still be null.
		ViewUtils.inject(this);
		setListener();
		myDialog=new MyDialog(this);
	}
	private void setListener(){
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the new password and its repeat are compared. The old password is not
				// checked here and goes to the server as typed.
				if (!et_inputpasswordnew.getText().toString().equals(et_inputpasswordagain.getText().toString())) {
					Toast.makeText(PwdChangeActivity.this, "两次密码输入不同！", 1000).show();
				}else {
					myDialog.showLoadingdlg("修改密码中...");
					new ChangePwdThread().start();
				}
				
			}
		});
	}
	class ChangePwdThread extends Thread{
		@Override
		public void run() {
			//1.创建HttpClient对象  
			HttpClient httpClient = new DefaultHttpClient(); 
			//请求超时  
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);  
			//读取超时  
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);  
			//2.创建HttpPost对象  
			HttpPost httpPost=new HttpPost(LoginActivity.serverUrl + "/API/BOChangePassword?");  
			try {
				List<NameValuePair> params=new ArrayList<NameValuePair>();  
				// The form carries Id, the old password as Password, and newPassword, encoded as
				// UTF-8 form data.
				params.add(new BasicNameValuePair("Id",LoginActivity.userId+""));  
				params.add(new BasicNameValuePair("Password",et_inputoldpwd.getText().toString()));  
				params.add(new BasicNameValuePair("newPassword",et_inputpasswordnew.getText().toString()));  
				httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
				System.out.println("get userinfo to prosess**********");
				HttpResponse httpResp = httpClient.execute(httpPost);//执行post请求  
				// 判断请求是否成功  
				int code = httpResp.getStatusLine().getStatusCode();  
				// Only a 200 reply is read; any other status counts as failure code 2.
				if (HttpStatus.SC_OK == code) {  
					// 4.获取服务器返回的数据  
					HttpEntity entity = httpResp.getEntity();  
					String content = EntityUtils.toString(entity, "UTF-8");  
					System.out.println(content);
					Gson gson=new Gson();
					JsonObject result=gson.fromJson(content, JsonObject.class);
					// The body must be a JSON object with a boolean Status. For example, a reply
					// of {"Status":true} sends 1 and the activity finishes.
					handler.sendEmptyMessage(result.get("Status").getAsBoolean() ? 1 : 2);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O errors both send code 8, which the handler shows as a
				// connection timeout.
				handler.sendEmptyMessage(8);
			} 
			catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(8);
			} catch (RuntimeException e) {//返回数据无法解析
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}
}
