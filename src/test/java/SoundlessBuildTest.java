import org.junit.Test;

// A build without sound (Default-Sound: 0) doesn't ask for it after loading.
public class SoundlessBuildTest {
    @Test
    public void theSoundQuestionIsSkipped() throws Exception {
        Phone.startWith("Default-Sound: 0\n");
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitScreen(39, 20000);
    }
}
