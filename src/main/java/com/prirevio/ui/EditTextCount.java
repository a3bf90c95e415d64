/*
 * A FrameLayout that inflates an input field plus a counter, caps the text at maxLength characters
 * and shows how many remain. The text watcher cuts longer text back to maxLength and restores the
 * cursor, then after each change recomputes the remaining count, floored at zero, and writes it to
 * the counter. maxLength starts at 0, so until setMaxLength is called any typed text is cut to
 * empty.
 */
package com.prirevio.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirevio.R;

/**
 * Description 为输入框增加计数功能,并且控制输入的字符数
 * 
 */
public class EditTextCount extends FrameLayout{

	
	private Context context;
	private EditText message;//输入框
	private TextView contentNumber;//剩余多少字
	private int num;//剩余多少个字
	private int maxLength;//最多输入字符

	public EditTextCount(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EditTextCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * The layout is inflated without a parent and added as a child, so findViewById on this view
	 * reaches the field and counter inside it.
	 */
	private void init(){
		FrameLayout f = (FrameLayout) ((LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text_count, null);
		this.addView(f);
		message = (EditText) findViewById(R.id.message);
		contentNumber = (TextView) findViewById(R.id.contentNumber);
		//内容监听
		message.addTextChangedListener(contentWatcher);
	}
	
	public void setHint(String str){
		message.setHint(str);
	}
	
	//设置最长的字符长度
	public void setMaxLength(int maxLength){
		this.maxLength = maxLength;
		setCountNum(maxLength);
	}
	
	//设置剩余字符数量
	private void setCountNum(int num){
		contentNumber.setText(String.valueOf(num));
	}
	
	//获取文本输入内容
	public String getContentText(){
		return message.getText().toString();
	}
	
	//设置内容
	public void setContentText(String content){
		message.setText(content);
		// setText runs the watcher first, so num is already recounted for the new content when
		// shown here.
		setCountNum(num);
	}
	
	//清空内容
	public void clearText(){
		message.setText("");
		// The empty text has already set num to maxLength through the watcher; this call shows the
		// same value.
		setCountNum(maxLength);
	}
	
	
	/*
	 * 内容输入框监听
	 */
	private TextWatcher contentWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = message.getText();
			int len = editable.length();
			// Example: with maxLength 10, pasting so the text reaches 13 characters keeps the
			// first 10, and a cursor at 13 moves to 10.
			if (len > maxLength) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0,maxLength);
				// This setText fires the watcher again; the shortened text is within the limit, so
				// that nested pass only updates the count.
				message.setText(newStr);
				editable = message.getText();
				// 新字符串的长度
				int newLen = editable.length();
				//若光标结束位置大于新长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
			// 计算剩余
			int size = s.toString().length();
			// With maxLength 10 and 7 characters, num is 3; text longer than the limit shows 0
			// instead of a negative count.
			num = maxLength - size;
			if(num<0){
				num = 0;
			}
			setCountNum(num);
		}
	};
}
