/*
 * Holds nickName, mob, ticket, lng and lat on a DTreeMap subclass, with plain getters and setters
 * and a toString that includes all five values.
 */
package com.didi.one.login.model;

import java.io.Serializable;

/**
 * Post login KD Model
 */
public class PostLoginKDParam extends DTreeMap implements Serializable{

    /**
     * These fields are package-private, so code in this package can write them without the
     * setters; the constructor sets none of them, so each starts as null.
     */
    String nickName;
    String mob;
    String ticket;
    String lng;
    String lat;

    public PostLoginKDParam() {

    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    @Override
    public String toString() {
        return "PostLoginKDParam{" +
                "nickName='" + nickName + '\'' +
                ", mob='" + mob + '\'' +
                ", ticket='" + ticket + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                '}';
    }
}
