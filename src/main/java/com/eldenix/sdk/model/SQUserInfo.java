/*
 * Plain holder for the logged-in user's account, trumpet_account, token, adult flag and age, with
 * getters and setters and no checks.
 */
package com.eldenix.sdk.model;

/**
 * 用户信息
 */
public class SQUserInfo {

	private String login_account;
	/**
	 * Starts as not adult with age 0 until a setter runs.
	 */
	private boolean isAdult = false;
	private String trumpet_account;
	private String login_token;
	private int age = 0;

	public String getLogin_account() {
		return login_account;
	}

	public void setLogin_account(String login_account) {
		this.login_account = login_account;
	}

	public boolean isAdult() {
		return isAdult;
	}

	public void setAdult(boolean adult) {
		isAdult = adult;
	}

	public String getTrumpet_account() {
		return trumpet_account;
	}

	public void setTrumpet_account(String trumpet_account) {
		this.trumpet_account = trumpet_account;
	}

	public String getLogin_token() {
		return login_token;
	}

	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
