package voting;

import java.util.HashMap;
import java.util.Map;

import ixrilio.PenFrame;
import ixrilio.net.Connection;
import ixrilio.net.ConnectionHandler;

public class Vote implements ConnectionHandler {
    public static Vote activeVote;

    private float votesCast;
    private float numberOfVoters;

    private PenFrame owner;



    public static Vote getActiveVote(PenFrame owner) {
        if (activeVote == null)
            activeVote = new Vote(owner);
        return activeVote;
    }



    // holds the results keyed to letter and value being the count for each key
    Map <String,Integer> results = new HashMap<String,Integer>();



    private Vote(PenFrame owner) {
        this.owner = owner;
    }



    /**
    * provides a formatted string indicating how many have voted as a percent of the number of voters
    */
    String getPercentVotesCast() {
        if (numberOfVoters < 1)
            return "0%";
        int n = Math.round((votesCast / numberOfVoters) * 100);
        return Integer.toString(n) + "%";
    }



    float getPercentForGroup(String group) {
        Integer v = results.get(group);
        if (v == null) v = 0;
        if (votesCast > 0) return v / votesCast;
        return 0;
    }



    float getValueForGroup(String group) {
        Integer v = results.get(group);
        if (v == null) return 0;
        return v;
    }



    public void reset() {
        votesCast = 0;
        results.clear();
        numberOfVoters = owner.getLoginCount();
        owner.setVotingButtonState(true);
        Connection conn = PenFrame.getConnection();
        owner.updateVote(getPercentVotesCast());
        conn.sendAll("Vote reset", conn);
    }



    void vote(String group) {
        votesCast++;
        Integer val = results.get(group);
        if (val == null) val = 0;
        results.put(group,val+1); // increment by 1
        owner.updateVote(getPercentVotesCast());
    }



    public void addVote(String group) {
        numberOfVoters++;
        vote(group);
    }



    public void ConnectionEvent(int event, Connection connection, Object data) {
        if (data instanceof String) {
            String input = ((String) data).trim();
            // Parse ixrilio commands
            if (input.startsWith("Vote ")) {
                if (input.endsWith("reset")) {
                    owner.setVotingButtonState(true);
                } else {
                    int end = input.length() - 1;
                    String vote = input.substring(end);
                    vote(vote);
                }
            }
        }
    }
}
