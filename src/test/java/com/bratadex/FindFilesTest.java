/*
 * Drives the Search window from the desktop: it fills the folder and keyword boxes, starts the
 * search, then checks the result list and the long-tap file menu. The open helper makes the test
 * files first and then opens the window, so every search sees them. The search helper tells the
 * two outcomes apart by the dialog it leaves behind. A ProgressDialog means a search ran, and the
 * result line is read from the window. Any other dialog means the input was refused, and its
 * message is returned. The fields hold the desktop, the window and the storage root that every
 * test path is built on.
 */
package com.bratadex;

import static com.bratadex.MobileTool.Setting.GetText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bratadex.Control.SelectDir;
import com.bratadex.Control.TextEditView;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.FileOperate;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class FindFilesTest {
	Launcher l;
	FindFiles ff;
	String sd;

	void open(String... files) throws Exception {
		l = Desk.start();
		sd = Setting.SDCardDir;
		for (String f : files)
			MyComputerTest.make(sd + f);
		Desk.tapIcon(l, "Search");
		ff = Desk.window(l, FindFiles.class);
	}

	/** Fills the folder and keyword boxes, taps Search and waits for the search to end. */
	String search(String dir, String key) throws Exception {
		// The first TextEditView is the folder box and the second is the keyword box, in that
		// order.
		List<TextEditView> boxes = Desk.all(ff, TextEditView.class);
		if (dir != null)
			boxes.get(0).GetEditText().setText(dir);
		boxes.get(1).GetEditText().setText(key);
		// Old messages are cleared so that Desk.message returns only what this search shows.
		Desk.clearMessages();
		Desk.waitThreads(() -> Desk.click(Desk.button(ff, GetText("BtnFindDirQuery"))));
		// If no progress dialog appeared, the input was refused before any search began, so the
		// refusal message is the result.
		if (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog))
			return Desk.message();
		// After a search, the first TextView child of the window is the summary line, for example
		// the formatted FindFilesRes text.
		for (int i = 0; i < ff.getChildCount(); i++)
			if (ff.getChildAt(i) instanceof TextView)
				return ((TextView) ff.getChildAt(i)).getText().toString();
		return null;
	}

	/** How many paths the result list holds. */
	int found() {
		return Desk.all(ff, AbsListView.class).get(0).getCount();
	}

	@Test
	public void searchNamesUnderAPickedFolderAndOpenAResult() throws Exception {
		// Of these four files, only Report.PDF and x/rep2.txt should match "rep". rep3.txt sits in
		// the dot folder .h and is not counted, and other.txt lacks the keyword.
		open("docs/Report.PDF", "docs/x/rep2.txt", "docs/.h/rep3.txt", "docs/other.txt");
		// The keyword " r " is one letter once trimmed, which is too short.
		assertEquals(GetText("KeywordLessTwo"), search(null, " r "));
		assertEquals(GetText("InitialDirHint"), search(" ", "rep"));
		// A blank folder and a folder that does not exist both give the same hint.
		assertEquals(GetText("InitialDirHint"), search(sd + "none/", "rep"));

		Desk.click(Desk.button(ff, GetText("BtnSelectFindDir")));
		SelectDir picker = Desk.all(ff, SelectDir.class).get(0);
		MyComputerTest.settle();
		Desk.tapItem(picker, "docs");
		MyComputerTest.settle();
		Desk.click(Desk.button(picker, GetText("Confirm")));
		assertTrue(Desk.all(ff, SelectDir.class).isEmpty());
		assertEquals(sd + "docs/", Desk.all(ff, TextEditView.class).get(0).GetText());
		// The picked folder is also stored in the SelectFindDir setting.
		assertEquals(sd + "docs/", Setting.GetConfig("SelectFindDir", ""));

		// The trailing space on the folder and the case and padding of " REP" do not matter. The
		// result line reports 2 matches and the keyword as "rep".
		assertEquals(String.format(GetText("FindFilesRes"), 2, "rep"), search(sd + "docs/ ", " REP"));
		assertEquals(2, found());
		Desk.tapItem(ff, sd + "docs/Report.PDF");
		assertEquals(sd + "docs/Report.PDF", shadowOf(l).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void theSearchStopsAtFiftyFound() throws Exception {
		open();
		for (int i = 0; i < 100; i++)
			MyComputerTest.make(sd + "docs/" + (i < 50 ? "a/" : "b/") + "match" + i + ".txt");
		assertEquals(String.format(GetText("FindFilesRes"), 50, "match"), search(sd + "docs/", "match"));
		assertEquals(50, found());
		// Scrolled to the end, the last result shows inside the window.
		AbsListView grid = Desk.all(ff, AbsListView.class).get(0);
		grid.setSelection(49);
		MyComputerTest.settle();
		// The list's top plus its last visible row's bottom must fit within the window height.
		assertTrue(grid.getTop() + grid.getChildAt(grid.getChildCount() - 1).getBottom() <= ff.getHeight());
	}

	@Test
	public void copyMoveDeleteAndRenameAResult() throws Exception {
		open("docs/a.txt", "docs/b.txt", "docs/c.txt", "docs/d.txt", "docs/sub/", "out/");
		search(sd + "docs/", "txt");
		// Each pass uses the next file: a is copied, b moved, c deleted and d renamed to e.txt.
		String[] codes = { "CopyToFolder", "MoveToFolder", "DeleteFile", "RenameFile" };
		for (int i = 0; i < 4; i++) {
			Desk.clearMessages();
			Desk.longTapItem(ff, sd + "docs/" + "abcd".charAt(i) + ".txt");
			Desk.menu(l, codes[i]);
			if (i < 2) {
				SelectDir picker = Desk.all(ff, SelectDir.class).get(0);
				MyComputerTest.settle();
				Desk.tapItem(picker, "out");
				MyComputerTest.settle();
				Desk.waitThreads(() -> Desk.click(Desk.button(picker, GetText("Confirm"))));
				assertEquals(GetText(i == 0 ? "CopyFileSuccess" : "MoveFileSuccess"), Desk.message());
			} else if (i == 2) {
				assertEquals(GetText("ConfirmDeleteFile"), Desk.message());
				Desk.confirm();
				assertEquals(GetText("DeleteFileSuccess"), Desk.message());
			} else
				MyComputerTest.answerWith("e.txt");
		}
		assertTrue(new File(sd + "docs/a.txt").exists() && new File(sd + "out/a.txt").exists());
		assertTrue(!new File(sd + "docs/b.txt").exists() && new File(sd + "out/b.txt").exists());
		assertFalse(new File(sd + "docs/c.txt").exists());
		assertTrue(!new File(sd + "docs/d.txt").exists() && new File(sd + "docs/e.txt").exists());

		// Moved into its own folder, renamed onto a folder or into a missing one: the file stays
		// and the failure shows.
		Desk.longTapItem(ff, sd + "docs/a.txt");
		Desk.menu(l, "MoveToFolder");
		SelectDir picker = Desk.all(ff, SelectDir.class).get(0);
		// Going up and back into docs makes the picker's target the file's own folder.
		for (String dir : new String[] { "..", "docs" }) {
			MyComputerTest.settle();
			Desk.tapItem(picker, dir);
		}
		MyComputerTest.settle();
		Desk.waitThreads(() -> Desk.click(Desk.button(picker, GetText("Confirm"))));
		assertEquals(GetText("MoveFileFailure"), Desk.message());
		for (String name : new String[] { "sub", "none/a.txt" }) {
			Desk.clearMessages();
			Desk.longTapItem(ff, sd + "docs/a.txt");
			Desk.menu(l, "RenameFile");
			MyComputerTest.answerWith(name);
			// Renaming onto the existing folder sub first asks for a confirmation, which is
			// accepted here.
			if (name.equals("sub"))
				Desk.confirm();
			assertEquals(String.format(GetText("RenameFileFailure"), GetText("File")), Desk.message());
		}
		// After the three failed attempts, a.txt still holds its original text, which this
		// assertion expects to be its own path.
		assertEquals(sd + "docs/a.txt", new FileOperate().ReadText(sd + "docs/a.txt"));
	}
}
