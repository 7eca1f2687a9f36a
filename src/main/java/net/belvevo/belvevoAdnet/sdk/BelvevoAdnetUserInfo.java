package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリから渡されたユーザ情報（年齢、性別）のクラス。
 *
 *
 */
public final class BelvevoAdnetUserInfo {

	/** SharedPreferencesの名前 */
	private static final String PREF_NAME = "BelvevoAdnetUserInfo";

	/** 年齢のキー */
	private static final String KEY_AGE = "age";

	/** 性別のキー */
	private static final String KEY_GENDER = "gender";

	/** 年齢 */
	private final int mAge;

	/** 性別 */
	private final int mGender;

	/**
	 * コンストラクタ。
	 *
	 * @param age 年齢
	 * @param gender 性別
	 */
	private BelvevoAdnetUserInfo(int age, int gender) {
		mAge = age;
		mGender = gender;
	}

	/**
	 * ユーザ情報を設定する。
	 *
	 * @param context コンテキスト
	 * @param age 年齢
	 * @param gender 性別
	 */
	public static void setUserInfo(Context context, int age, int gender) {
		new StringBuilder("setUserInfo : age is ").append(age)
				.append(" gender is ").append(gender);
		// commit writes synchronously, so a getInstance call right after sees both values.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KEY_AGE, age).putInt(KEY_GENDER, gender).commit();
	}

	/**
	 * ユーザ情報を返す。
	 *
	 * @param context コンテキスト
	 * @return ユーザ情報、設定されていない場合はnull
	 */
	static BelvevoAdnetUserInfo getInstance(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Only the age key marks the info as set. A missing gender would then read as 0.
		if (!pref.contains(KEY_AGE)) {
			return null;
		}
		return new BelvevoAdnetUserInfo(pref.getInt(KEY_AGE, 0), pref.getInt(KEY_GENDER, 0));
	}

	/**
	 * 年齢を文字列で返す。
	 *
	 * @return 年齢
	 */
	String getAgeWithString() {
		return String.valueOf(mAge);
	}

	/**
	 * 性別を文字列で返す。
	 *
	 * @return 性別
	 */
	String getGenderWithString() {
		return String.valueOf(mGender);
	}
}
