/*
 * Renders each PhoneCommand as a text tile and attaches the handlers that run it, edit it, delete
 * it or add a new one. getView writes the command's type (a drawable resource id that also serves
 * as the tile background) and its command string into the tile's content description as
 * "type::=cmd". The click and long-press handlers later parse that string back to decide what to
 * do. Changes go through DatabaseTool, and every change is followed by
 * context.updatePCmdView(true) so the grid is rebuilt from the stored data.
 */
package com.xy.cwt.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class CmdViewAdapter extends BaseAdapter {
	/**
	 * Joins type and command text in the content description; clicks split on it with a limit of
	 * 2, so a command that itself contains "::=" keeps its full text.
	 */
	private final String SEPARATOR = "::=";
	/**
	 * Backing array; its length is the tile count and an item's index is its id.
	 */
	private PhoneCommand[] pCmd;
	/**
	 * Held as MainActivity rather than Context because the handlers need updatePCmdView and
	 * setSmsPicText needs getColumn.
	 */
	private MainActivity context;

	public CmdViewAdapter(MainActivity context, PhoneCommand[] pCmd) {
		this.context = context;
		this.pCmd = pCmd;
	}

	@Override
	public int getCount() {
		return pCmd.length;
	}

	@Override
	public Object getItem(int position) {
		return pCmd[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// 读取布局文件cmdlistview.xml
			View view = View.inflate(context, R.layout.cmdlistview, null);
			// The returned view is this RelativeLayout found inside the freshly inflated layout,
			// not the inflated root; convertView is never reused.
			RelativeLayout rl = view
					.findViewById(R.id.cmdViewLayout);
			final TextView cmdView = view
					.findViewById(R.id.cmdTextView);

			String name = pCmd[position].getName();
			final int id = pCmd[position].getId();
			setSmsPicText(cmdView, name);
			// 把类型码设置进description,以备以后使用
			cmdView.setBackgroundResource(pCmd[position].getType());
			// The tile's view id is replaced with the database id of its command.
			cmdView.setId(id);
			cmdView.setContentDescription(pCmd[position].getType()+ SEPARATOR + pCmd[position].getCmdStr());

			// 长按事件监听器
			View.OnLongClickListener cmdUpdateListener = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Only the type part is read here, so the command text after the separator
					// plays no role in choosing the long-press action.
					int type = Integer.parseInt(cmdView.getContentDescription()
							.toString().split(SEPARATOR)[0]);
					// The add tile has no long-press action, but true is still returned so the
					// press is consumed and no click fires after it.
					if(type != R.drawable.cmd_add){
					// Types at indexes 1 and 2 carry no editable text, so a long press only offers
					// deletion; type 0 opens the edit dialog.
					if (type == PhoneCommand.CMD_TYPES_BG[1]
							|| type == PhoneCommand.CMD_TYPES_BG[2]) {
							// delete it
							AlertDialog delDialog = new AlertDialog.Builder(
									context)
									.setTitle(
											context.getResources().getString(
													R.string.delete) )
									.setNegativeButton(
											context.getResources().getString(
													R.string.cancel),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 什么都不用做
												}
											})
									.setPositiveButton(
											context.getResources().getString(
													R.string.delete),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Deletion takes the id as a string, hence the
													// concatenation with an empty string.
													new DatabaseTool(context)
															.delPhoneCommandById(""
																	+ id);
													context.updatePCmdView(true);
												}
											}).create();
							delDialog.show();
						
					} else if (type == PhoneCommand.CMD_TYPES_BG[0]) {
							// update it
							final View upcView = LayoutInflater.from(context)
									.inflate(R.layout.update_phonecommand, null);
							// 首先获取PCmd
							PhoneCommand pc = new DatabaseTool(context)
									.getPhoneCommandById(id);
							Button upc_delBtn = upcView
									.findViewById(R.id.upc_delBtn);
							final EditText upc_name = upcView
									.findViewById(R.id.upc_aliasET);
							final EditText upc_cmd = upcView
									.findViewById(R.id.upc_cmdET);
							upc_name.setText(pc.getName());
							upc_cmd.setText(pc.getCmdStr());

							AlertDialog dialog = new AlertDialog.Builder(
									context)
									.setTitle(
											context.getResources().getString(
													R.string.updateSmsContent) )

									.setView(upcView)
									.setNegativeButton(
											context.getResources().getString(
													R.string.cancel),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													MyTools.dialogAskedToQuit(
															dialog, true);
												}
											})
									.setPositiveButton(
											context.getResources().getString(
													R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 获取输入的数据,增加后更新PhoneCommand值,并且取消对话框
													String name = upc_name
															.getText()
															.toString();
													String cmdStr = upc_cmd
															.getText()
															.toString();
													// An empty command text keeps focus on the command
													// field and passes false to dialogAskedToQuit; the
													// name may be empty.
													if (cmdStr.isEmpty()) {
														MyTools.getFocus(upc_cmd);
														MyTools.dialogAskedToQuit(
																dialog, false);
													} else {
														MyTools.dialogAskedToQuit(
																dialog, true);
														PhoneCommand pCmd = new PhoneCommand();
														pCmd.setId(id);
														pCmd.setName(name);
														pCmd.setCmdStr(cmdStr);
														// Position and type are copied from the stored
														// record so that updating only name and text leaves
														// the tile's place and kind unchanged.
														pCmd.setPosition(pc
																.getPosition());
														pCmd.setType(pc
																.getType());
														new DatabaseTool(
																context)
																.updatePhoneCommand(pCmd);
														context.updatePCmdView(true);
													}
												}
											}).create();
							dialog.show();

							// This delete button sits inside the custom view, not among the dialog
							// buttons, so it must refresh the grid and dismiss the dialog itself.
							View.OnClickListener upc_delBtnClickListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 在关闭对话框之前,需要先删除这条数据
									new DatabaseTool(context)
											.delPhoneCommandById("" + id);
									context.updatePCmdView(true);
									MyTools.dialogAskedToQuit(dialog, true);
									dialog.dismiss();
								}
							};
							// Attached after show(), which works because the listener only runs
							// later, on a tap.
							upc_delBtn.setOnClickListener(upc_delBtnClickListener);
						
					}
				}
					return true;
			}
			};
			View.OnClickListener cmdViewClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] type_cmd = cmdView.getContentDescription().toString().split(SEPARATOR, 2);
					int type = Integer.parseInt(type_cmd[0]);
					 if (type == R.drawable.cmd_add) {
						// 添加一条新的命令
						final View apcView = LayoutInflater.from(context).inflate(R.layout.add_phonecommand, null);
						Spinner typeSpinner = apcView.findViewById(R.id.apc_typeSpinner);
						// Spinner entries come from PhoneCommand.CMD_TYPES, and selections are
						// mapped by index into CMD_TYPES_BG, so both arrays must list types in the
						// same order.
						updateTypeViewData(context, typeSpinner);

						final EditText addCmdView = apcView
								.findViewById(R.id.apc_cmdET);
						final Spinner commandsSpinner = apcView
								.findViewById(R.id.apc_commonCmdSpinner);
						String[] commands = new InitFile(context)
								.getCommonCommands(MainActivity.language);
						MyTools.updateSpinner(context, commandsSpinner,
								commands);
						// Picking a common command only copies its text into the command field,
						// where it can still be edited.
						AdapterView.OnItemSelectedListener commandsSpinnerListener = new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								String cmdStr = commandsSpinner
										.getSelectedItem().toString();
								addCmdView.setText(cmdStr);
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						};
						AdapterView.OnItemSelectedListener typeSpinnerListener = new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								// The selected index becomes the type id, and the spinner
								// background is set to that drawable to show the choice.
								int type = PhoneCommand.CMD_TYPES_BG[position];
								// 根据类型设置背景色(背景色与类型号对应)==>选中
								parent.setBackgroundResource(type);
								final EditText aliasView = apcView
										.findViewById(R.id.apc_aliasET);
								final EditText cmdView = apcView
										.findViewById(R.id.apc_cmdET);
								// 只有第一种类型需要填写别名和命令内容
								if (type == PhoneCommand.CMD_TYPES_BG[0]) {
									aliasView.setEnabled(true);
									cmdView.setEnabled(true);
									commandsSpinner.setEnabled(true);
								} else {
									aliasView.setEnabled(false);
									cmdView.setEnabled(false);
									commandsSpinner.setEnabled(false);
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						};
						commandsSpinner
								.setOnItemSelectedListener(commandsSpinnerListener);
						typeSpinner
								.setOnItemSelectedListener(typeSpinnerListener);

						AlertDialog dialog = new AlertDialog.Builder(context)
								.setTitle(
										context.getResources().getString(
												R.string.cmdAdd) )
								.setView(apcView)
								.setNegativeButton(
										context.getResources()
												.getString(
														R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												MyTools.dialogAskedToQuit(
														dialog, true);
											}
										})
								.setPositiveButton(
										context.getResources()
												.getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 获取输入数据
												Spinner typeSpinner = apcView
														.findViewById(R.id.apc_typeSpinner);
												// The type is read again from the spinner at confirm
												// time instead of from the listener, so it matches
												// whatever is selected when OK is pressed.
												int type = PhoneCommand.CMD_TYPES_BG[typeSpinner
														.getSelectedItemPosition()];
												EditText aliasView = apcView
														.findViewById(R.id.apc_aliasET);
												String name = aliasView
														.getText()
														.toString();

												String cmdStr = addCmdView.getText().toString();
												
												// Empty text is rejected only for the SMS type;
												// other types are saved with whatever alias and
												// command fields hold.
												if (cmdStr.isEmpty()
														&& type == PhoneCommand.CMD_TYPES_BG[0]) {
													MyTools.getFocus(addCmdView);
													MyTools.dialogAskedToQuit(
															dialog, false);
												} else {
													MyTools.dialogAskedToQuit(
															dialog, true);
													PhoneCommand pCmd = new PhoneCommand();
													pCmd.setType(type);
													pCmd.setName(name);
													pCmd.setCmdStr(cmdStr);
													// New commands are stored with position 0.
													pCmd.setPosition(0);
													new DatabaseTool(
															context)
															.addPhoneCommand(pCmd);
													// 更新界面
													context.updatePCmdView(true);
												}
											}

										}).create();
						dialog.show();
					} else {
						// A stored phone number is checked before any action except adding.
						if (MainActivity.getPhoneNumber() == null) {
							MyTools.displayToast(context, context.getResources().getString(R.string.pleaseAddPhoneNumber));
						} else if (type == PhoneCommand.CMD_TYPES_BG[0]) {
							// 发送短信
							String cmdStr = type_cmd[1];
							MyTools.sendSMS(context,
									MainActivity.getPhoneNumber(), cmdStr);
							MyTools.displayToast(context, context
									.getResources().getString(R.string.sendingMsg)
									+ cmdStr);
						} else if (type == PhoneCommand.CMD_TYPES_BG[1]) {
							// 打电话
							MyTools.call(context,
									MainActivity.getPhoneNumber());
						} else if (type == PhoneCommand.CMD_TYPES_BG[2]) {
							MyTools.displayToast(
									context,
									context.getResources()
											.getString(R.string.notCanUse));
						}
					}
				}
			};
			// 设置长按事件监听器
			cmdView.setOnLongClickListener(cmdUpdateListener);

			// 设置点击事件监听器
			cmdView.setOnClickListener(cmdViewClickListener);
			return rl;
	}
	/**
	 * 更新类型
	 * 
	 * @param context
	 * @param typeSpinner
	 */
	public static void updateTypeViewData(Context context,
			Spinner typeSpinner) {
		// Fills the type spinner with the labels in PhoneCommand.CMD_TYPES.
		MyTools.updateSpinner(context, typeSpinner, PhoneCommand.CMD_TYPES);
	}
	
	
	/**
	 * 自动修正字体大小
	 * @param tv
	 * @param value
	 */
	public void setSmsPicText(TextView tv, String value) {

		// Sets the text size and cuts the label to fit a tile that is 1/column of the screen
		// width.
		int column = Integer.parseInt(context.getColumn());
		
		int width = MyTools.getWindowWidth(context);
		float density = MyTools.getWindowDensity(context);
		// 每一个pic的宽度
		int textSize = Math.round(((width/density)-(column+1)*10)/column/5.0F);
		if(textSize > 25){
			textSize = 25;//防止超出范围
		}
		if (value != null) {
			boolean isCN = MyTools.isChinese(value);
			// Text that is not Chinese is doubled here and again below, so with 4 columns a
			// Chinese label keeps 8 characters and any other label keeps 16.
			if(!isCN){//英文最多放两倍column个
				column = column * 2;
			}
			int textLen = value.length();
			column = column * 2;
			// Shorter labels are kept whole, because substring only cuts at min(length, limit).
			textLen = Math.min(textLen, column);
			tv.setText(value.substring(0, textLen));
		}
		// Applied even when value is null, so an unnamed tile still gets the computed size.
		tv.setTextSize(textSize);
	}
}
