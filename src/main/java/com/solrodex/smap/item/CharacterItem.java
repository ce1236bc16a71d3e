/*
 * Holds one character's downloadable content as a serializable value object: an id and names, a
 * scenario list, a photo-album list, and nine resource sections (mypage, notyet, characterIntro,
 * prologue, photoStory, character, characterInfo, storyInfo, mailBox). Each section is described
 * by four fields: a key name, a URL, a long update value and a long size. Apart from the two list
 * getters, every accessor reads or writes one field with no checks, so any value, including null,
 * is stored and returned as given. The list getters return an empty list when no list was set, so
 * callers can iterate without a null test.
 */
package com.solrodex.smap.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Final, so the accessors below cannot be overridden. Serializable, so every field, including the
 * two lists, is carried along when an instance is serialized.
 */
public final class CharacterItem implements Serializable  {

	/***** 属性 ******/
	private long mailBoxSize;
	/**
	 * The mypage section uses the same four-part layout as the commented prologue fields: key
	 * name, URL, update value and size. Its size sits apart, in mailBoxSize's neighbour above,
	 * only in the sense that mailBoxSize is declared first; the mypage size is mypageSize.
	 */
	private String mypageKeyName;
	private String mypageUrl;
	private long mypageUpdate;
	private long mypageSize;
	/**
	 * The notyet section follows the same four-field layout: key name, URL, update value and size.
	 */
	private String notyetKeyName;
	private String notyetUrl;
	private long notyetUpdate;
	private long notyetSize;
	/**
	 * The characterIntro section follows the same four-field layout.
	 */
	private String characterIntroKeyName;
	private String characterIntroUrl;
	private long characterIntroUpdate;
	private long characterIntroSize;
	/**
	 * Read only by toString within this class.
	 */
	private String updated;
	/** 
	 * シナリオリスト 
	 */
	private List<ScenarioItem> scenarios;
	/** 
	 * フォトストーリーリスト 
	 */
	private List<PhotoAlbumItem> photoAlbums;
	/**
	 * キャラクターID
	 */
	private String characterId;
	/**
	 * キャラクター名
	 */
	private String characterName;
	/**
	 * ファースト名
	 */
	private String firstName;
	/**
	 * プロローグキーネーム
	 */
	private String prologueKeyName;
	/**
	 * プロローグURL
	 */
	private String prologueUrl;
	/**
	 * プロローグの更新日時
	 */
	private long prologueUpdate;
	/**
	 * プロローグの容量
	 */
	private long prologueSize;
	/**
	 * フォトストーリーキーネーム
	 */
	private String photoStoryKeyName;
	/**
	 * フォトストーリーURL
	 */
	private String photoStoryUrl;
	/**
	 * フォトストーリーの更新日時
	 */
	private long photoStoryUpdate;
	/**
	 * フォトストーリーの容量
	 */
	private long photoStorySize;
	/**
	 * キャライベントキーネーム
	 */
	private String characterKeyName;
	/**
	 * キャライベントURL
	 */
	private String characterUrl;
	/**
	 * キャライベントの更新日時
	 */
	private long characterUpdate;
	/**
	 * キャライベントの容量
	 */
	private long characterSize;
	/**
	 * キャラクター情報キーネーム
	 */
	private String characterInfoKeyName;
	/**
	 * キャラクター情報URL
	 */
	private String characterInfoUrl;
	/**
	 * キャラクター情報の更新日時
	 */
	private long characterInfoUpdate;
	/**
	 * キャラクター情報の容量
	 */
	private long characterInfoSize;
	/**
	 * ストーリー情報キーネーム
	 */
	private String storyInfoKeyName;
	/**
	 * ストーリー情報URL
	 */
	private String storyInfoUrl;
	/**
	 * ストーリー情報の更新日時
	 */
	private long storyInfoUpdate;
	/**
	 * ストーリー情報の容量
	 */
	private long storyInfoSize;
	/**
	 * The mailBox section follows the same four-field layout; its size is the mailBoxSize field
	 * declared at the top of the class.
	 */
	private String mailBoxKeyName;
	private String mailBoxUrl;
	private long mailBoxUpdate;
	
	
	/**
	 * Returns null until setMypageKeyName is called; String fields default to null and long fields
	 * to 0.
	 */
	public String getMypageKeyName() {
		return mypageKeyName;
	}

	public String getMypageUrl() {
		return mypageUrl;
	}


	public long getMypageUpdate() {
		return mypageUpdate;
	}

	public long getMypageSize() {
		return mypageSize;
	}

	public String getNotyetKeyName() {
		return notyetKeyName;
	}

	public String getNotyetUrl() {
		return notyetUrl;
	}

	public long getNotyetUpdate() {
		return notyetUpdate;
	}

	public long getNotyetSize() {
		return notyetSize;
	}

	public String getCharacterIntroKeyName() {
		return characterIntroKeyName;
	}

	public String getCharacterIntroUrl() {
		return characterIntroUrl;
	}

	public long getCharacterIntroUpdate() {
		return characterIntroUpdate;
	}

	public long getCharacterIntroSize() {
		return characterIntroSize;
	}

	/**
	 * シナリオリストを取得する
	 * @return シナリオリスト
	 */
	public List<ScenarioItem> getScenarios() {
		// With no list set, a new empty ArrayList is built on each call. Adding to it does not
		// store anything in this item; only setScenarios does.
		if( scenarios == null ) {
			return new ArrayList<ScenarioItem>();
		}
		else {
			// Returns the stored list itself rather than a copy, so changes made by the caller
			// show up in this item.
			return scenarios;
		}
	}
	
	/**
	 * フォトストーリーリストを取得する
	 * 
	 * @return フォトストーリーリスト
	 */
	public List<PhotoAlbumItem> getPhotoAlbums() {
		// Same rule as getScenarios: each call with no list set returns a fresh, unconnected empty
		// list.
		if( photoAlbums == null ) {
			return new ArrayList<PhotoAlbumItem>();
		}
		else {
			// Returns the stored list itself, so caller changes are shared with this item.
			return photoAlbums;
		}
	}
	
	public String getCharacterId() {
		return characterId;
	}

	public void setPrologueUpdate(long prologueUpdate) {
		this.prologueUpdate = prologueUpdate;
	}
	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}

	/**
	 * Stores the reference as given. Passing null makes getScenarios fall back to an empty list
	 * again.
	 */
	public void setScenarios(List<ScenarioItem> scenarios) {
		this.scenarios = scenarios;
	}
	public String getFirstName() {
		return firstName;
	}

	public void setPrologueSize(long prologueSize) {
		this.prologueSize = prologueSize;
	}
	/**
	 * Write-only within this class; the value is visible only through toString.
	 */
	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	/**
	 * Stores the reference as given; null makes getPhotoAlbums return an empty list.
	 */
	public void setPhotoAlbums(List<PhotoAlbumItem> photoAlbums) {
		this.photoAlbums = photoAlbums;
	}
	public String getPrologueKeyName() {
		return prologueKeyName;
	}

	public void setPhotoStoryUpdate(long photoStoryUpdate) {
		this.photoStoryUpdate = photoStoryUpdate;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getPrologueUrl() {
		return prologueUrl;
	}

	public void setPhotoStorySize(long photoStorySize) {
		this.photoStorySize = photoStorySize;
	}
	public void setPrologueKeyName(String prologueKeyName) {
		this.prologueKeyName = prologueKeyName;
	}

	public long getPrologueUpdate() {
		return prologueUpdate;
	}

	public void setCharacterUpdate(long characterUpdate) {
		this.characterUpdate = characterUpdate;
	}
	public void setPrologueUrl(String prologueUrl) {
		this.prologueUrl = prologueUrl;
	}

	public long getPrologueSize() {
		return prologueSize;
	}

	public void setCharacterSize(long characterSize) {
		this.characterSize = characterSize;
	}
	public void setPhotoStoryKeyName(String photoStoryKeyName) {
		this.photoStoryKeyName = photoStoryKeyName;
	}

	public String getPhotoStoryKeyName() {
		return photoStoryKeyName;
	}

	public void setCharacterInfoUpdate(long characterInfoUpdate) {
		this.characterInfoUpdate = characterInfoUpdate;
	}
	public void setPhotoStoryUrl(String photoStoryUrl) {
		this.photoStoryUrl = photoStoryUrl;
	}

	public String getPhotoStoryUrl() {
		return photoStoryUrl;
	}

	public void setCharacterInfoSize(long characterInfoSize) {
		this.characterInfoSize = characterInfoSize;
	}
	public void setCharacterKeyName(String characterKeyName) {
		this.characterKeyName = characterKeyName;
	}

	public long getPhotoStoryUpdate() {
		return photoStoryUpdate;
	}

	public void setStoryInfoUpdate(long storyInfoUpdate) {
		this.storyInfoUpdate = storyInfoUpdate;
	}

	public void setCharacterUrl(String characterUrl) {
		this.characterUrl = characterUrl;
	}

	public long getPhotoStorySize() {
		return photoStorySize;
	}

	public void setStoryInfoSize(long storyInfoSize) {
		this.storyInfoSize = storyInfoSize;
	}

	public void setCharacterInfoKeyName(String characterInfoKeyName) {
		this.characterInfoKeyName = characterInfoKeyName;
	}
	
	public String getCharacterKeyName() {
		return characterKeyName;
	}

	public void setCharacterInfoUrl(String characterInfoUrl) {
		this.characterInfoUrl = characterInfoUrl;
	}

	public void setMailBoxUpdate(long mailBoxUpdate) {
		this.mailBoxUpdate = mailBoxUpdate;
	}
	public String getCharacterUrl() {
		return characterUrl;
	}

	public void setStoryInfoKeyName(String storyInfoKeyName) {
		this.storyInfoKeyName = storyInfoKeyName;
	}

	public void setMailBoxSize(long mailBoxSize) {
		this.mailBoxSize = mailBoxSize;
	}

	public long getCharacterUpdate() {
		return characterUpdate;
	}
	public long getCharacterSize() {
		return characterSize;
	}
	public void setMailBoxKeyName(String mailBoxKeyName) {
		this.mailBoxKeyName = mailBoxKeyName;
	}
	public void setMypageUpdate(long mypageUpdate) {
		this.mypageUpdate = mypageUpdate;
	}
	public void setMailBoxUrl(String mailBoxUrl) {
		this.mailBoxUrl = mailBoxUrl;
	}
	public void setMypageSize(long mypageSize) {
		this.mypageSize = mypageSize;
	}
	public String getCharacterInfoKeyName() {
		return characterInfoKeyName;
	}
	public void setNotyetUpdate(long notyetUpdate) {
		this.notyetUpdate = notyetUpdate;
	}
	public String getCharacterInfoUrl() {
		return characterInfoUrl;
	}
	public void setNotyetSize(long notyetSize) {
		this.notyetSize = notyetSize;
	}
	public void setMypageKeyName(String mypageKeyName) {
		this.mypageKeyName = mypageKeyName;
	}
	public long getCharacterInfoUpdate() {
		return characterInfoUpdate;
	}
	public void setMypageUrl(String mypageUrl) {
		this.mypageUrl = mypageUrl;
	}
	public void setCharacterIntroUpdate(long characterIntroUpdate) {
		this.characterIntroUpdate = characterIntroUpdate;
	}
	public long getCharacterInfoSize() {
		return characterInfoSize;
	}
	public void setCharacterIntroSize(long characterIntroSize) {
		this.characterIntroSize = characterIntroSize;
	}
	public void setNotyetKeyName(String notyetKeyName) {
		this.notyetKeyName = notyetKeyName;
	}
	public String getStoryInfoKeyName() {
		return storyInfoKeyName;
	}
	public void setNotyetUrl(String notyetUrl) {
		this.notyetUrl = notyetUrl;
	}
	public String getStoryInfoUrl() {
		return storyInfoUrl;
	}
	public void setCharacterIntroKeyName(String characterIntroKeyName) {
		this.characterIntroKeyName = characterIntroKeyName;
	}
	public long getStoryInfoUpdate() {
		return storyInfoUpdate;
	}
	public void setCharacterIntroUrl(String characterIntroUrl) {
		this.characterIntroUrl = characterIntroUrl;
	}
	public long getStoryInfoSize() {
		return storyInfoSize;
	}
	
	public String getMailBoxKeyName(){
		return mailBoxKeyName;
	}
	public String getMailBoxUrl(){
		return mailBoxUrl;
	}
	public long getMailBoxUpdate(){
		return mailBoxUpdate;
	}
	public long getMailBoxSize(){
		return mailBoxSize;
	}
	
	/**
	 * Builds a one-line dump of every scalar field, with each label given an "m" prefix. For
	 * example, characterId "c1" appears as "mCharacterId=c1". The scenario and photo-album lists
	 * are left out, so their contents never appear here. Null strings are printed as "null".
	 */
	@Override
	public String toString() {
		return "CharacterItem [mCharacterId=" + characterId
				+ ", mCharacterName=" + characterName + ", mFirstName="
				+ firstName + ", mPrologueKeyName=" + prologueKeyName + ", mPrologueUrl="
				+ prologueUrl + ", mPrologueUpdate=" + prologueUpdate
				+ ", mPrologueSize=" + prologueSize + ", mPhotoStoryKeyName="
				+ photoStoryKeyName + ", mPhotoStoryUrl=" + photoStoryUrl
				+ ", mPhotoStoryUpdate=" + photoStoryUpdate + ", mPhotoStorySize="
				+ photoStorySize + ", mCharacterKeyName=" + characterKeyName
				+ ", mCharacterUrl=" + characterUrl + ", mCharacterUpdate="
				+ characterUpdate + ", mCharacterSize=" + characterSize
				+ ", mCharacterInfoKeyName=" + characterInfoKeyName
				+ ", mCharacterInfoUrl=" + characterInfoUrl
				+ ", mCharacterInfoUpdate=" + characterInfoUpdate
				+ ", mCharacterInfoSize=" + characterInfoSize
				+ ", mStoryInfoKeyName=" + storyInfoKeyName
				+ ", mStoryInfoUrl=" + storyInfoUrl + ", mStoryInfoUpdate="
				+ storyInfoUpdate + ", mStoryInfoSize=" + storyInfoSize
				+ ", mMailBoxKeyName="+mailBoxKeyName+", mMailBoxUrl="+mailBoxUrl+", mMailBoxUpdate="+mailBoxUpdate+", mMailBoxSize="+mailBoxSize
				+", mMypageKeyName="+mypageKeyName+", mMypageUrl="+mypageUrl+", mMypageUpdate="+mypageUpdate+", mMypageSize="+mypageSize
				+", mNotyetKeyName="+notyetKeyName+", mNotyetUrl="+notyetUrl+", mNotyetUpdate="+notyetUpdate+", mNotyetSize="+notyetSize
				+", mCharacterIntroKeyName="+characterIntroKeyName+", mCharacterIntroUrl="+characterIntroUrl+", mCharacterIntroUpdate="+characterIntroUpdate+", mCharacterIntroSize="+characterIntroSize
				+ ", mUpdated=" + updated+"]";
	}

	/**
	 * Plain setter with no checks; a null URL is stored as given.
	 */
	public void setStoryInfoUrl(String storyInfoUrl) {
		this.storyInfoUrl = storyInfoUrl;
	}

}
