/*
 * Holds per-category unread message counts with plain getters and setters.
 */
package com.zalrabex.models;

public class MsgNum {
	/**
	 * 留言
	 */
	private int Comment;
	/**
	 * 私信
	 */
	private int Private;
	/**
	 * 系统
	 */
	private int System;
	/**
	 * 合作
	 */
	private int Contribute;
	/**
	 * 申请
	 */
	private int Apply;

	public int getComment() {
		return Comment;
	}

	public void setComment(int comment) {
		Comment = comment;
	}

	public int getPrivate() {
		return Private;
	}

	public void setPrivate(int private1) {
		Private = private1;
	}

	public int getSystem() {
		return System;
	}

	public void setSystem(int system) {
		System = system;
	}

	public int getContribute() {
		return Contribute;
	}

	public void setContribute(int contribute) {
		Contribute = contribute;
	}

	public int getApply() {
		return Apply;
	}

	public void setApply(int apply) {
		Apply = apply;
	}

	/**
	 * Sums only Comment, Private and System; Contribute and Apply are left out, so with counts 1,
	 * 2, 3, 4, 5 it returns 6.
	 */
	public int getTotleNum() {
		return Comment + Private + System;
	}

}
