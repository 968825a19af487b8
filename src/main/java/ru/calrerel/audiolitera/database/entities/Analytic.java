/*
 * Holds one analytics record: the ids of an audio and a book, four nullable flags, a platform
 * type, a time and a record type. The related Audio and Book are not stored with the record. Their
 * getters fetch them by id through DaoFacade.loadById the first time they are called, then keep
 * them in the audio and book fields. AnalyticDao reads and writes only the plain id, flag, number
 * and time fields.
 */
package ru.calrerel.audiolitera.database.entities;

import ru.calrerel.audiolitera.database.DaoFacade;

public class Analytic {
  public static final int TYPE_INAPP = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int PLATFORM_ANDROID = 0;
  public static final int PLATFORM_PAYBYYANDEX = 1;
  /**
   * These caches are filled only by getAudio and getBook. Setters never clear them, so after
   * setAudioId or setBookId a previously loaded object is still returned.
   */
  private Audio audio;
  private Book book;
  private Long Id;
  private Long audioId;
  private Long bookId;
  private Boolean isBuy;
  private Boolean isFree;
  private Boolean isNoCash;
  private Boolean isSubscribe;
  private Integer platformType;
  private Long time;
  /**
   * A primitive, so a record made with the no-argument constructor has type 0, which equals
   * TYPE_INAPP.
   */
  private int type;

  public Analytic(Long id, Long audioId, Long bookId, Boolean isBuy, Boolean isFree,
          Boolean isNoCash, Boolean isSubscribe, Integer platformType, Long time,
          int type) {
    this.Id = id;
    this.audioId = audioId;
    this.bookId = bookId;
    this.isBuy = isBuy;
    this.isFree = isFree;
    this.isNoCash = isNoCash;
    this.isSubscribe = isSubscribe;
    this.platformType = platformType;
    this.time = time;
    this.type = type;
  }

  public Analytic() {
  }
  public Audio getAudio() {
    // The lookup runs only when audioId is set; with a null id this returns null without a query.
    // If the lookup itself returns null, it is repeated on the next call.
    if (audio == null && audioId != null)
      audio = DaoFacade.loadById(Audio.class, audioId);
    return audio;
  }
  public Long getAudioId() {
    return this.audioId;
  }

  public Book getBook() {
    // Unlike getAudio, bookId is not checked first, so with an unset bookId loadById is still
    // called, with a null id.
    if (book == null)
      book = DaoFacade.loadById(Book.class, bookId);
    return this.book;
  }
  public Long getBookId() {
    return this.bookId;
  }

  public Long getId() {
    return this.Id;
  }
  public Boolean getIsBuy() {
    return this.isBuy;
  }
  public Boolean getIsFree() {
    return this.isFree;
  }

  public Boolean getIsNoCash() {
    return this.isNoCash;
  }
  public Boolean getIsSubscribe() {
    return this.isSubscribe;
  }
  public Integer getPlatformType() {
    return this.platformType;
  }
  public Long getTime() {
    return this.time;
  }

  public int getType() {
    return this.type;
  }
  public void setAudioId(Long audioId) {
    this.audioId = audioId;
  }

  public void setBookId(Long bookId) {
    this.bookId = bookId;
  }

  public void setId(Long Id) {
    this.Id = Id;
  }

  public void setIsBuy(Boolean isBuy) {
    this.isBuy = isBuy;
  }

  public void setIsFree(Boolean isFree) {
    this.isFree = isFree;
  }
  public void setIsNoCash(Boolean isNoCash) {
    this.isNoCash = isNoCash;
  }

  public void setIsSubscribe(Boolean isSubscribe) {
    this.isSubscribe = isSubscribe;
  }
  public void setPlatformType(Integer platformType) {
    this.platformType = platformType;
  }
  public void setTime(Long time) {
    this.time = time;
  }
  public void setType(int type) {
    this.type = type;
  }
}
