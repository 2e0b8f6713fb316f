/*
 * Shows a form with OK and cancel commands, and records which one the user picks in result. The
 * constructor displays the form at once. commandAction then switches back to the main screen and
 * sets result to 1 or 2, and callers read result to learn the outcome; it stays 0 until then.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 显示一个带确认和取消命令的表单，并记录用户的选择
 */
public class NetRequest implements CommandListener {
	/** 代表结果：0：未处理，1：点Ok，2：点取消 */
	public int result = 0;
	/** 其标题作为提示文字显示在表单中的文本框 */
	public TextBox textBox;
	/** 用户点击OK按钮的Command */
	public Command okCommand;
	/** 用户点击取消按钮的Command */
	public Command cancelCommand;

	public NetRequest(String strTitle, String strInfo) {
		Form form = new Form(strTitle);
		// The text box is never displayed. Only its title is appended to the form, as a plain
		// string.
		textBox = new TextBox(strInfo, "", strInfo.length(), TextField.EMAILADDR);
		okCommand = new Command("确认", Command.OK, 0);
		cancelCommand = new Command("取消", Command.EXIT, 1);
		form.append(textBox.getTitle());
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		MainMIDlet.display.setCurrent(form);
	}

	public void commandAction(Command c, Displayable s) {
		// The display returns to the main screen before result changes, for both commands.
		if (c == okCommand) {
			MainMIDlet.display.setCurrent(MainMIDlet.mainScreen);
			result = 1;
		} else if (c == cancelCommand) {
			MainMIDlet.display.setCurrent(MainMIDlet.mainScreen);
			result = 2;
		}
	}
}
