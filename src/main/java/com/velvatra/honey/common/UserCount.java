/*
 * Stores counts of men and women, classifies which group is larger, and from that and the loaded
 * profile's sex decides whether an animation is needed.
 */
package com.velvatra.honey.common;

public class UserCount {
    /**男生人数*/
    public int manCount = 0;
    /**女生人数*/
    public int womanCount = 0;

    public UserCount(int mCount, int wCount) {
        manCount = mCount;
        womanCount = wCount;
    }

    public void setManCount(int num) {
        manCount = num;
    }

    public void setWomanCount(int num) {
        womanCount = num;
    }

    public int getManCount() {
        return  manCount;
    }

    public int getWomanCount() {
        return  womanCount;
    }

    /**
     * 判断当前人数分布
     * @return 0:男女数量相等或无法判断 ; 1: 男生占比高 ; 2:女生占比高
     */
    public int isManMore() {
        // Both zero gives 0, as does any tie such as 3 and 3; 5 men against 2 women gives 1.
        if (manCount == 0 && womanCount == 0) {
            return 0;
        }

        if (manCount > womanCount) {
            return 1;
        } else if (manCount < womanCount) {
            return 2;
        }
        return 0;
    }

    /**
     * 判断是否需要动画
     * @return true: 代表需要动画; false: 无效（同性比例高），不需要
     * */
    public boolean isNeedBeeAnim() {
        int sex = 0;
        int flag = isManMore();

        // With no profile loaded, sex stays 0, which forces true.
        if (ResourceManager.mMyProfile != null) {
            sex = ResourceManager.mMyProfile.sex;
        }

        if (sex == 0 || flag == 0) {
            return true;
        }
        // Compares the profile's sex value directly with isManMore's 1/2 codes: sex 1 with more
        // men gives false, sex 2 with more men gives true.
        return !(flag == sex);
    }
}
