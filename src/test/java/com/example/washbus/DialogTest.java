/*
 * Checks MyDialog's three dialogs on the launched login screen, with a DialogImpl that records
 * each callback. A prompt shows its text and button labels, calls determine or cancel with null,
 * closes on either button, and is closed by a second prompt; the list dialog hands the tapped
 * position to determine; the loading dialog shows its text until dismissed.
 */
package com.example.washbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.impl.DialogImpl;
import com.example.washbus.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogTest extends AppTest {
	private final List<String> calls = new ArrayList<>();
	/**
	 * Records each callback with its argument as text, such as determine 1, and returns true from
	 * both.
	 */
	private final DialogImpl record = new DialogImpl() {
		@Override
		public boolean determine(Object obj) {
			calls.add("determine " + obj);
			return true;
		}

		@Override
		public boolean cancel(Object obj) {
			calls.add("cancel " + obj);
			return true;
		}
	};

	@Test
	public void promptButtonsCallBackAndClose() {
		MyDialog dialogs = new MyDialog(launch());
		// One round per button, so each prompt is opened afresh before it is closed.
		for (int button : new int[] { R.id.btn_dlgprompt_determine, R.id.btn_dlgprompt_cancel }) {
			dialogs.showPromptdlg("确定接单吗？", record, "确定", "取消");
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			assertEquals("确定接单吗？", ((TextView) prompt.findViewById(R.id.tv_dlgprompt_content)).getText());
			assertEquals("确定", ((Button) prompt.findViewById(R.id.btn_dlgprompt_determine)).getText());
			assertEquals("取消", ((Button) prompt.findViewById(R.id.btn_dlgprompt_cancel)).getText());
			prompt.findViewById(button).performClick();
			assertFalse(prompt.isShowing());
		}
		// Prompts pass null to both callbacks, which concatenation prints as null.
		assertEquals(List.of("determine null", "cancel null"), calls);

		dialogs.showPromptdlg("a", record, "确定", "取消");
		Dialog open = ShadowDialog.getLatestDialog();
		dialogs.showPromptdlg("b", record, "确定", "取消");// a second call closes the open one
		assertFalse(open.isShowing());
		// The second call registered no newer dialog than the first.
		assertEquals(open, ShadowDialog.getLatestDialog());
	}

	@Test
	public void listDialogHandsTheTappedPositionToDetermine() {
		MyDialog dialogs = new MyDialog(launch());
		dialogs.showListdlg("选择状态", new String[] { "清洗中", "已洗完" }, record);
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals("选择状态", ((TextView) list.findViewById(R.id.tv_dlglist_title)).getText());
		ListView items = list.findViewById(R.id.lv_dlglist);
		assertEquals(2, items.getCount());
		// getView builds the row for position 1 through the adapter, giving the second label.
		TextView second = items.getAdapter().getView(1, null, items).findViewById(R.id.tv_text);
		assertEquals("已洗完", second.getText());
		// Position 1 reaches determine and prints as 1.
		items.performItemClick(second, 1, 1);
		assertFalse(list.isShowing());
		assertEquals(List.of("determine 1"), calls);
	}

	@Test
	public void loadingDialogShowsItsTextUntilDismissed() {
		MyDialog dialogs = new MyDialog(launch());
		dialogs.showLoadingdlg("加载中...");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("加载中...", ((TextView) loading.findViewById(R.id.tv_dlgloading_content)).getText());
		dialogs.dismissLoadingdlg();
		assertFalse(loading.isShowing());
	}
}
