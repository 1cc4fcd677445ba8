/*
 * A contact row holding the name, its spelling, an index, a phone number and a chosen flag, as a
 * plain mutable bean with a getter and setter per field.
 */
package com.ci123.shop.mamidian.cashier.contact;

/**
 * 联系人
 */
public class SimpleContact {
  private String index;
  private String name;
  private String nameSpell;
  private String phoneNum;
  private boolean chosen;

  public String getIndex() {
    return index;
  }

  public void setIndex(String index) {
    this.index = index;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNameSpell() {
    return nameSpell;
  }

  public void setNameSpell(String nameSpell) {
    this.nameSpell = nameSpell;
  }

  public String getPhoneNum() {
    return phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  public boolean isChosen() {
    return chosen;
  }

  public void setChosen(boolean chosen) {
    this.chosen = chosen;
  }
}
