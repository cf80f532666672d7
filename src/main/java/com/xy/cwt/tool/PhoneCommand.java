/*
 * Plain data holder for one command row. The type holds a drawable id, not an index. CMD_TYPES and
 * CMD_TYPES_BG are parallel arrays, so index 1 pairs "Call" with cmd_call.
 */
package com.xy.cwt.tool;

/**
 * One stored phone command. The type is one of CMD_TYPES_BG (its cell background); CMD_TYPES
 * holds the labels in the same order.
 */
public class PhoneCommand {
	public static final String[] CMD_TYPES = { "SMS", "Call", "Other" };
	public static final int[] CMD_TYPES_BG = { R.drawable.cmd_sms,
			R.drawable.cmd_call, R.drawable.cmd_other };

	/**
	 * Set from the AUTOINCREMENT column when read back. It stays 0 on a new, unsaved instance.
	 */
	private int id;
	private String name;
	private String cmdStr;
	private int type;
	/**
	 * This is the first sort key when reading rows; ties are ordered by id.
	 */
	private int position;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCmdStr() {
		return cmdStr;
	}

	public void setCmdStr(String cmdStr) {
		this.cmdStr = cmdStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
