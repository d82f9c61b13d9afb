/*
 * Measures how long the user stays on each of five named tabs by adding elapsed milliseconds to a
 * per-tab total. One instance holds the current tab name and a start time per tab, where 0 means
 * that tab's clock is stopped. resume starts the current tab's clock, pauseCurrentTab banks its
 * elapsed time, and switchTab does both around the change. After a pause, resume must be called
 * for time to count again.
 */
package app.share;

public class TabTimer {
    private static TabTimer instance = null;
    private long chatStartTime;
    private long contactsStartTime;
    private long meStartTime;
    private long discoverStartTime;
    private long exploreStartTime;
    private long chatTotal;
    private long contactsTotal;
    private long meTotal;
    private long discoverTotal;
    private long exploreTotal;
    /**
     * Starts as discover, but its clock stays at 0 until resume or a switch, so nothing is counted
     * before then.
     */
    private String currentTab = "discover";
    private TabTimer(){

    }

    /**
     * Creates the instance lazily; after reset, this returns a fresh timer with zero totals and
     * tab discover.
     */
    public static TabTimer getInstance() {
        if (instance == null) {
            instance = new TabTimer();
        }
        return instance;
    }

    public void resume(){
        if(currentTab.equals("discover")){
            discoverStartTime = System.currentTimeMillis();
        }else if(currentTab.equals("chat")){
            chatStartTime = System.currentTimeMillis() ;
        }else if(currentTab.equals("contacts")){
            contactsStartTime = System.currentTimeMillis() ;
        }else if(currentTab.equals("me")){
            meStartTime = System.currentTimeMillis() ;
        }else if(currentTab.equals("explore")){
            exploreStartTime = System.currentTimeMillis() ;
        }
    }

    public void switchTab(String tab){
        // Selecting the tab that is already current does nothing, so a paused clock is not
        // restarted here; resume does that.
        if(tab.equals(currentTab)){
            return;
        }else{
            pauseCurrentTab();
            currentTab = tab;
            // A name outside the five known ones still becomes current but has no clock, so its
            // time is not counted.
            if (tab.equals("discover")) {
                discoverStartTime = System.currentTimeMillis();
            } else if (tab.equals("chat")) {
                chatStartTime = System.currentTimeMillis();
            } else if (tab.equals("contacts")) {
                contactsStartTime = System.currentTimeMillis();
            } else if (tab.equals("me")) {
                meStartTime = System.currentTimeMillis();
            }else if (tab.equals("explore")) {
                exploreStartTime = System.currentTimeMillis();
            }
        }
    }

    public void pauseCurrentTab(){
        // The start-time check makes a second pause add nothing: resumed at 1000 and paused at
        // 4000 adds 3000, and a repeat pause adds 0.
        if(currentTab.equals("discover") && discoverStartTime != 0){
            discoverTotal += System.currentTimeMillis() - discoverStartTime;
            discoverStartTime =0;
        }else if(currentTab.equals("chat") && chatStartTime != 0){
            chatTotal += System.currentTimeMillis() - chatStartTime;
            chatStartTime = 0;
        }else if (currentTab.equals("contacts") && contactsStartTime != 0) {
            contactsTotal += System.currentTimeMillis() - contactsStartTime;
            contactsStartTime = 0;
        }else if (currentTab.equals("me") && meStartTime != 0) {
            meTotal += System.currentTimeMillis() - meStartTime;
            meStartTime = 0;
        }else if(currentTab.equals("explore") && exploreStartTime != 0){
            exploreTotal += System.currentTimeMillis() - exploreStartTime;
            exploreStartTime = 0;
        }
    }

    public void reset(){
        discoverTotal = 0;
        chatTotal = 0;
        contactsTotal = 0;
        meTotal = 0;
        exploreTotal = 0;
        // Dropping the instance makes the next getInstance build a new timer. Start times are not
        // cleared, so code still holding the old object keeps them.
        instance = null;
    }

}
