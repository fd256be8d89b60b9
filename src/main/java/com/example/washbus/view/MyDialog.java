/*
 * Shows three kinds of centred dialogs built from layout resources: a two-button prompt, a loading
 * message that cannot be cancelled, and a titled list. User choices are reported through a
 * DialogImpl callback. Each show method toggles its own Dialog field: if that dialog is showing it
 * is only dismissed, otherwise a new one is inflated, filled and shown. The inner SpinnerAdapter
 * turns each string of the array into one list row.
 */
package com.example.washbus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.impl.DialogImpl;
import com.example.washbus.R;

public class MyDialog {
	private Context context;

	/**
	 * Each field keeps the latest dialog of its kind, which the matching show method checks before
	 * deciding to dismiss or create.
	 */
	private Dialog loadingDlg;
	private Dialog promptDlg;
	private Dialog listDlg;
	TextView tv_dlgloading_content;

	public MyDialog(Context context) {
		this.context = context;
	}

	/**
	 * 提示对话框
	 */
	public void showPromptdlg(String content, final DialogImpl inter,
			String sureStr, String cancelStr) {
		// A second call while the prompt is visible only closes it, so the new text is not shown.
		if (promptDlg != null && promptDlg.isShowing()) {
			promptDlg.dismiss();
		} else {
			View view = View.inflate(context, R.layout.dlg_prompt, null);
			promptDlg = new Dialog(context, R.style.FullHeightDialog);
			promptDlg.setContentView(view);
			promptDlg.getWindow().setGravity(Gravity.CENTER);

			TextView tv_dlgprompt_content = (TextView) view
					.findViewById(R.id.tv_dlgprompt_content);
			tv_dlgprompt_content.setText(content);

			Button btn_dlgprompt_determine = (Button) view
					.findViewById(R.id.btn_dlgprompt_determine);
			btn_dlgprompt_determine.setText(sureStr);
			btn_dlgprompt_determine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (inter != null) {
						// Passes null because a prompt has no selection; the dialog closes after
						// the callback returns.
						inter.determine(null);
					}
					promptDlg.dismiss();
				}
			});
			Button btn_dlgprompt_cancel = (Button) view
					.findViewById(R.id.btn_dlgprompt_cancel);
			btn_dlgprompt_cancel.setText(cancelStr);
			btn_dlgprompt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (inter != null) {
						inter.cancel(null);
					}
					promptDlg.dismiss();
				}
			});

			// Back or an outside tap closes the prompt without calling either callback method.
			promptDlg.setCanceledOnTouchOutside(true);
			promptDlg.setCancelable(true);
			promptDlg.show();
		}
	}
	/**
	 * 加载对话框
	 */
	public void showLoadingdlg(String loadingStr) {
		if (loadingDlg != null && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		} else {
			View view = View.inflate(context, R.layout.dlg_loading, null);
			loadingDlg = new Dialog(context, R.style.FullHeightDialog);
			loadingDlg.setContentView(view);
			loadingDlg.getWindow().setGravity(Gravity.CENTER);
			
			TextView tv_dlgloading_content = (TextView) view
					.findViewById(R.id.tv_dlgloading_content);
			tv_dlgloading_content.setText(loadingStr);

			// The loading dialog stays open until dismissLoadingdlg or another showLoadingdlg call
			// closes it.
			loadingDlg.setCancelable(false);
			loadingDlg.setCanceledOnTouchOutside(false);
			loadingDlg.show();
		}
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissLoadingdlg() {
		// Does nothing if no loading dialog exists or it is already closed, so callers need no
		// check.
		if (loadingDlg != null && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
	}
	
	/**
	 * 加载list对话框
	 */
	public void showListdlg(String title,String[] content,final DialogImpl inter) {
		if (listDlg != null && listDlg.isShowing()) {
			listDlg.dismiss();
		} else {
			View view = View.inflate(context, R.layout.dlg_list, null);
			listDlg = new Dialog(context, R.style.FullHeightDialog);
			listDlg.setContentView(view);
			listDlg.getWindow().setGravity(Gravity.CENTER);
			
			TextView tv_dlglist_title = (TextView) view
					.findViewById(R.id.tv_dlglist_title);
			tv_dlglist_title.setText(title);
			
			ListView lv_dlglist = (ListView) view.findViewById(R.id.lv_dlglist);
			lv_dlglist.setAdapter(new SpinnerAdapter(context,content));
			lv_dlglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Dismisses first, then reports the zero-based row, so tapping the third entry
					// calls determine(2).
					listDlg.dismiss();
					if(inter != null){
						inter.determine(position);
					}
				}
			});
			
			listDlg.setCancelable(true);
			listDlg.setCanceledOnTouchOutside(true);
			listDlg.show();
		}
	}
	
	
	public class SpinnerAdapter extends BaseAdapter {
    	private Context mContext;
    	private LayoutInflater inflater;
    	private String[] texts;

    	public SpinnerAdapter(Context context,String[] content) {
    		mContext = context;
			inflater = LayoutInflater.from(mContext);
			texts=content;
    	}

    	public int getCount() {
    		// A null array gives an empty list.
    		return texts != null ? texts.length : 0;
    	}

    	public Object getItem(int position) {
    		// Returns the position, not the string, so getItem(1) gives 1.
    		return position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		View view = inflater.inflate(R.layout.dlglist_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_text);
			tv.setText(texts[position]);
			view.setBackgroundResource(R.drawable.list_selector);
    		return view;
    	}
    }

}
