/*
 * Carries eight label strings plus the user profile for one menu row. Only the profile can be
 * replaced after construction, through setMyUser_info, so a refreshed profile updates the row
 * while the labels stay the same.
 */
package com.example.administrator.mybikes.ITem;

/**
 * The user menu row: eight labels and the user they belong to.
 */
public class User_iTem {
    /**
     * name_0 and name_1 are stored but have no getters, so only name_2 through name_7 can be read
     * back.
     */
    String name_0, name_1, name_2, name_3, name_4, name_5, name_6, name_7;
    MyUser_info myUser_info;

    public User_iTem(String name_0, String name_1, String name_2, String name_3, String name_4,
                     String name_5, String name_6, String name_7, MyUser_info myUser_info) {
        this.name_0 = name_0;
        this.name_1 = name_1;
        this.name_2 = name_2;
        this.name_3 = name_3;
        this.name_4 = name_4;
        this.name_5 = name_5;
        this.name_6 = name_6;
        this.name_7 = name_7;
        this.myUser_info = myUser_info;
    }

    public String getName_2() {
        return name_2;
    }

    public String getName_3() {
        return name_3;
    }

    public String getName_4() {
        return name_4;
    }

    public String getName_5() {
        return name_5;
    }

    public String getName_6() {
        return name_6;
    }

    public String getName_7() {
        return name_7;
    }

    public MyUser_info getMyUser_info() {
        return myUser_info;
    }

    public void setMyUser_info(MyUser_info myUser_info) {
        this.myUser_info = myUser_info;
    }
}
