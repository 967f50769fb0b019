/*
 * Wraps an MMAPI Player, passing every call through while remembering the last loop count and
 * whether it was started. start first asks PlayerRegistry to stop the other players. close drops
 * the wrapper from that registry once the inner player reports CLOSED, and restartIfLooping starts
 * the inner player again only for an endless loop that was started and not stopped.
 */
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class LoopingPlayer
    implements Player
{

    public LoopingPlayer(Player player)
    {
        // 1 is the MMAPI default of playing once; setLoopCount keeps this copy and the inner
        // player in step.
        loopCount = 1;
        lock = new Lock();
        this.player = player;
    }

    public final void addPlayerListener(PlayerListener playerlistener)
    {
        player.addPlayerListener(playerlistener);
    }

    public final void close()
    {
        player.close();
        // State 0 is Player.CLOSED; the registry entry is dropped only if the inner close actually
        // reached that state.
        if(player.getState() == 0)
            PlayerRegistry.removePlayer(this);
    }

    public final void deallocate()
    {
        player.deallocate();
    }

    public final String getContentType()
    {
        return player.getContentType();
    }

    public final Control getControl(String s)
    {
        return player.getControl(s);
    }

    public final Control[] getControls()
    {
        return player.getControls();
    }

    public final long getDuration()
    {
        return player.getDuration();
    }

    public final long getMediaTime()
    {
        return player.getMediaTime();
    }

    public final int getState()
    {
        return player.getState();
    }

    public final void prefetch()
        throws MediaException
    {
        player.prefetch();
    }

    public final void realize()
        throws MediaException
    {
        player.realize();
    }

    public final void removePlayerListener(PlayerListener playerlistener)
    {
        player.removePlayerListener(playerlistener);
    }

    public final void restartIfLooping()
        throws MediaException
    {
        // -1 is the MMAPI value for looping forever; together with started, this resumes playback
        // only if start ran and stop has not run since.
        if(loopCount == -1 && started)
            player.start();
    }

    public final void setLoopCount(int count)
    {
        loopCount = count;
        player.setLoopCount(count);
    }

    public final long setMediaTime(long l)
        throws MediaException
    {
        return player.setMediaTime(l);
    }

    public final void start()
        throws MediaException
    {
        PlayerRegistry.stopOtherPlayers(this);
        player.start();
        started = true;
    }

    public final void stop()
        throws MediaException
    {
        player.stop();
        started = false;
    }

    public Player player;
    public int loopCount;
    public Lock lock;
    public boolean started;
}
