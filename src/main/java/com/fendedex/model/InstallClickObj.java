package com.fendedex.model;

/**
 * The player's invite counts and rewards: clicks and installs of the invite link.
 */
public class InstallClickObj {
    private int click_num;
    private int click_reward_num;
    private int install_num;
    private int install_reward_num;
    private int today_click;
    private int now_install_reward;
    private int now_click_reward;

    public int getClick_num() {
        return click_num;
    }

    public void setClick_num(int click_num) {
        this.click_num = click_num;
    }

    public int getClick_reward_num() {
        return click_reward_num;
    }

    public void setClick_reward_num(int click_reward_num) {
        this.click_reward_num = click_reward_num;
    }

    public int getInstall_num() {
        return install_num;
    }

    public void setInstall_num(int install_num) {
        this.install_num = install_num;
    }

    public int getInstall_reward_num() {
        return install_reward_num;
    }

    public void setInstall_reward_num(int install_reward_num) {
        this.install_reward_num = install_reward_num;
    }

    public int getToday_click() {
        return today_click;
    }

    public void setToday_click(int today_click) {
        this.today_click = today_click;
    }

    public int getNow_install_reward() {
        return now_install_reward;
    }

    public void setNow_install_reward(int now_install_reward) {
        this.now_install_reward = now_install_reward;
    }

    public int getNow_click_reward() {
        return now_click_reward;
    }

    public void setNow_click_reward(int now_click_reward) {
        this.now_click_reward = now_click_reward;
    }
}
