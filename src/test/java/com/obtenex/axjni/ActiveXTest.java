/*
 * JUnit tests that host the StandIn.Control ActiveX control in AWT Frames and Swing JFrames. They
 * check it through its IDispatch, through screen pixels read by Robot, and through window messages
 * and focus. Each test counts the control's init and done AxEvents on two latches. It shows its
 * window with show, which waits for init, and lets painting catch up with settle before reading
 * pixels. Every window added to the list is disposed after each test. Colours are compared as
 * OLE_COLOR ints, which pixel builds from Robot's RGB.
 */
package com.obtenex.axjni;

import static org.junit.jupiter.api.Assertions.*;

import com.obtenex.axjni.event.AxEvent;
import com.obtenex.axjni.event.AxEventListener;
import com.obtenex.axjni.event.WinMsgListener;
import com.obtenex.comjni.ComJniException;
import com.obtenex.comjni.IDispatch;
import com.obtenex.comjni.Variant;
import com.obtenex.comjni.jcw.IDispatchJCW;
import com.obtenex.util.Guid;
import com.obtenex.win.Util;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** ActiveX controls (StandIn.Control) in AWT and Swing windows, run under Xvfb. */
class ActiveXTest
{
	static final int RED = 0x0000FF, GREEN = 0x00FF00;	// OLE_COLOR is 0x00BBGGRR
	/**
	 * Data4 is empty, so bytes 8 to 15 of this class id are zero. It is used wherever a test
	 * creates the control by class id rather than by name.
	 */
	static final Guid CONTROL = new Guid(0x5A1D0C01, (short) 0x7E3B, (short) 0x4C2A, new char[]{});	// StandIn.Control
	/**
	 * Every shown window goes here, so close disposes it even when an assertion fails midway.
	 */
	final List<Window> windows = new ArrayList<>();
	/**
	 * JUnit makes a new instance per test, so each latch counts only the events of that test's
	 * control.
	 */
	final CountDownLatch init = new CountDownLatch(1), done = new CountDownLatch(1);
	final AxEventListener events = new AxEventListener()
	{
		public void init(AxEvent e) { init.countDown(); }
		public void done(AxEvent e) { done.countDown(); }
	};

	@AfterEach
	void close()
	{
		windows.forEach(Window::dispose);
	}

	<W extends Window> W show(W w, int width, int height) throws Exception
	{
		// The window is registered before showing, so it is disposed even if the init wait below
		// times out.
		windows.add(w);
		w.setSize(width, height);
		if (w instanceof JFrame)
			EventQueue.invokeAndWait(() -> w.setVisible(true));	// Swing on the event thread
		else
			w.setVisible(true);	// AWT from the test thread: the init event comes all the same
		// Waits at most 10 s for init. A test calling show must have added events to its control
		// first, or this fails.
		assertTrue(init.await(10, TimeUnit.SECONDS), "init event");
		settle();
		return w;
	}

	static void settle() throws Exception
	{
		// Drains the events already queued, gives native painting 300 ms, then drains what that
		// painting queued. This way pixel reads see the latest state.
		EventQueue.invokeAndWait(() -> {});
		Thread.sleep(300);
		EventQueue.invokeAndWait(() -> {});
	}

	/** The screen colour at (x, y) of c, as an OLE_COLOR. */
	static int pixel(Component c, int x, int y) throws Exception
	{
		// Uses screen coordinates, so c must be showing, or getLocationOnScreen throws
		// IllegalComponentStateException.
		Point p = c.getLocationOnScreen();
		Color k = new Robot().getPixelColor(p.x + x, p.y + y);
		// Puts red in the lowest byte: pure red gives 0x0000FF, which equals RED.
		return k.getRed() | k.getGreen() << 8 | k.getBlue() << 16;
	}

	/** The colour at (x, y) of c once it is the expected one, or after 5 s. */
	static int pixel(Component c, int x, int y, int expected) throws Exception
	{
		// Polls up to 50 times at 100 ms intervals. A mismatch still returns the last colour read,
		// so the assertion reports the actual value.
		int k = pixel(c, x, y);
		for (int i = 0; i < 50 && k != expected; i++, k = pixel(c, x, y))
			Thread.sleep(100);
		return k;
	}

	static void click(Component c) throws Exception
	{
		Point p = c.getLocationOnScreen();
		Robot r = new Robot();
		// Clicks the centre of c, e.g. (150, 100) in a 300x200 component, then settles so the
		// click's messages and focus changes are processed.
		r.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle();
	}

	/** The focus owner once it is expected, or after 5 s. */
	static Component focusOwner(Component expected) throws Exception
	{
		KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Returns whatever owns focus after the wait, so assertEquals shows the actual owner.
		for (int i = 0; i < 50 && m.getFocusOwner() != expected; i++)
			Thread.sleep(100);
		return m.getFocusOwner();
	}

	static void type(int... keys) throws Exception
	{
		Robot r = new Robot();
		for (int k : keys)
		{
			// Each key is pressed and released before the next, so the control sees one down/up
			// pair per key, in order.
			r.keyPress(k);
			r.keyRelease(k);
		}
		settle();
	}

	@Test
	void controlInAFrameIsReachableThroughIDispatchAndVerbs() throws Exception
	{
		// The listener must be added before show, which waits for its init event.
		ActiveX ax = new ActiveX("StandIn.Control");
		ax.addAxEventListener(events);
		// This green shows through once verb -3 hides the control.
		ax.setBackground(Color.GREEN);
		Frame f = new Frame("ActiveX");
		f.add(ax);
		show(f, 300, 200);
		// The control's IUnknown exists only after init, so it is read after show.
		IDispatch d = IDispatchJCW.getIDispatchFromUnknown(ax.getUnknown());
		assertEquals(ax.getUnknown().getPtr(), ax.getUnmarshalledControlPtr());
		d.invokePut("Text", new Variant("hello"));
		assertEquals("hello", d.invokeGet("Text").getString());
		// Before any change, the control's BackColor is expected to equal the container's ambient
		// back colour.
		assertEquals(ax.getAmbients().getBackColor(), d.invokeGet("BackColor").getInt());
		d.invokePut("BackColor", new Variant(RED));
		settle();
		// The sample point lies 5 pixels inside the bottom-right corner, to check that the control
		// window covers the whole component.
		assertEquals(RED, pixel(ax, ax.getWidth() - 5, ax.getHeight() - 5), "the control fills the component");
		ax.setSize(100, 60);
		settle();
		// After shrinking to 100x60, (95, 55) is again 5 pixels inside the corner.
		assertEquals(RED, pixel(ax, 95, 55), "its window follows the bounds");
		ax.setSize(250, 150);
		// No settle follows this resize, so the polling pixel waits for the repaint.
		assertEquals(RED, pixel(ax, 245, 145, RED), "and grows with them");

		OleVerb[] verbs = ax.getVerbs();
		// The verb ids are expected in exactly this order.
		assertArrayEquals(new int[] {0, -1, -3, -4, -5}, java.util.Arrays.stream(verbs).mapToInt(v -> v.Id).toArray());
		assertTrue(d.invokeGet("Visible").getBoolean());
		// Verb -3 is expected to hide the control and verb -1 to show it again, as Visible and the
		// pixels confirm.
		ax.doVerb(-3);
		assertFalse(d.invokeGet("Visible").getBoolean());
		assertEquals(GREEN, pixel(ax, 5, 5, GREEN), "hidden, the component shows its own background");
		ax.doVerb(-1);
		assertTrue(d.invokeGet("Visible").getBoolean());
		assertEquals(RED, pixel(ax, 5, 5, RED));

		// release destroys the control: done fires and getUnknown returns null.
		ax.release();
		assertTrue(done.await(5, TimeUnit.SECONDS), "done event");
		assertNull(ax.getUnknown());
	}

	@Test
	void licenceKeysAndUnknownClassesAreRefused() throws Exception
	{
		Frame f = new Frame("refused");
		f.setLayout(new FlowLayout());
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// Both licence-key constructors are expected to fail with CLASS_E_NOTLICENSED, and the
		// unknown ProgID with REGDB_E_CLASSNOTREG. All three failures are written to the trace,
		// not thrown.
		ActiveX byGuid = new ActiveX(CONTROL, "any-key");
		ActiveX byName = new ActiveX("StandIn.Control", "any-key"), unknown = new ActiveX("No.Such.Control");
		for (ActiveX ax : new ActiveX[] {byGuid, byName, unknown})
		{
			// All three controls write to one autoflushing buffer, so the counts below cover every
			// control.
			ax.m_ax.setDebugOutStream(new PrintStream(trace, true));
			ax.setSize(50, 50);
			f.add(ax);
		}
		windows.add(f);
		f.setSize(300, 100);
		// No events listener is attached and init is never awaited, so the frame is shown directly
		// instead of through show.
		f.setVisible(true);
		settle();
		assertNull(byGuid.getUnknown());
		assertNull(unknown.getUnknown());
		String s = trace.toString();
		// split with limit -1 keeps trailing empty parts, so the piece count minus one is the
		// number of occurrences. For example, "a80040112b80040112" splits into 3 pieces, which
		// means 2 occurrences.
		assertEquals(2, s.split("80040112", -1).length - 1, s);	// CLASS_E_NOTLICENSED
		assertEquals(1, s.split("80040154", -1).length - 1, s);	// REGDB_E_CLASSNOTREG
		// Three exceptions in all means nothing failed beyond the three expected failures.
		assertEquals(3, s.split("ComJniException:", -1).length - 1, "no other failure: " + s);
	}

	@Test
	void controlFollowsTheAmbientProperties() throws Exception
	{
		JActiveX ax = new JActiveX("StandIn.Control");
		ax.addAxEventListener(events);
		JFrame f = new JFrame("ambients");
		f.getContentPane().add(ax);
		show(f, 300, 200);
		IAmbients a = ax.getAmbients();
		IDispatch d = IDispatchJCW.getIDispatchFromUnknown(ax.getUnknown());
		// The new ambient back colour is expected to reach the running control, both as its
		// BackColor property and on screen.
		a.setBackColor(GREEN);
		assertEquals(GREEN, a.getBackColor());
		assertEquals(GREEN, d.invokeGet("BackColor").getInt());
		settle();
		assertEquals(GREEN, pixel(ax, 10, 10));
		// Hiding the component must also hide the native window, so the content pane no longer
		// shows green.
		ax.setVisible(false);
		settle();
		assertNotEquals(GREEN, pixel(f.getContentPane(), 10, 10), "its window follows the visibility");
		a.setForeColor(RED); a.setLocaleID(1049); a.setUserMode(false); a.setDisplayAsDefault(true);
		a.setMessageReflect(false); a.setDocHostFlags(5); a.setDocHostDoubleClickFlags(2);
		a.setAllowContextMenu(false); a.setAllowShowUI(true); a.setAllowWindowlessActivation(false);
		a.setOptionKeyPath("Software\\x");
		assertEquals(RED, a.getForeColor());
		assertEquals(1049, a.getLocaleID());
		// The expression is an OR, so any one flag that differs from what was set makes it true
		// and fails the test.
		assertFalse(a.getUserMode() || !a.getDisplayAsDefault() || a.getMessageReflect() || a.getAllowContextMenu()
			|| !a.getAllowShowUI() || a.getAllowWindowlessActivation());
		assertEquals(5, a.getDocHostFlags());
		assertEquals(2, a.getDocHostDoubleClickFlags());
		assertEquals("Software\\x", a.getOptionKeyPath());
		com.obtenex.comjni.StdFont font = new com.obtenex.comjni.StdFont();
		font.setName("Serif");
		a.setFont(font);
		assertEquals("Serif", a.getFont().getName());
		// The arrays start as true, so a passing test proves the getters wrote false into the
		// one-element out arrays.
		boolean[] b = {true}, g = {true};
		a.getShowHatching(b);
		a.getShowGrabHandles(g);
		assertFalse(b[0] || g[0], "read-only, not shown");
	}

	@Test
	void windowMessagesReachListenersAndTheirReactionDecides() throws Exception
	{
		JActiveX ax = new JActiveX("StandIn.Control");
		ax.addAxEventListener(events);
		JFrame f = new JFrame("messages");
		Button after = new Button("after");
		f.getContentPane().setLayout(new java.awt.BorderLayout());
		f.getContentPane().add(ax, java.awt.BorderLayout.CENTER);
		f.getContentPane().add(after, java.awt.BorderLayout.SOUTH);
		show(f, 300, 200);
		// seen collects every reported message number; keyUps collects the wParam of message 257
		// only.
		List<Long> seen = new ArrayList<>(), keyUps = new ArrayList<>();
		// Holds hwnd, wParam, lParam, x and y of the last 0x201 message.
		long[] click = new long[5];
		// The listener sets reaction[0] to decide each message's fate. Drop keeps the message from
		// the control, and Forward_To_Parent hands it to the component's own listeners. Leaving
		// reaction[0] alone lets the control get the message.
		WinMsgListener l = (msg, reaction) -> {
			try
			{
				seen.add(msg.getMessage());
				if (msg.getMessage() == 0x201)
					System.arraycopy(new long[] {msg.getHwnd(), msg.getWParam(), msg.getLParam(), msg.getX(), msg.getY()}, 0, click, 0, 5);
				// Decisions are keyed on the char in wParam: 'b' is dropped and 'e' is forwarded.
				if (msg.getMessage() == 258 && msg.getWParam() == 'b') reaction[0] = WinMsgListener.eIReaction_Drop;
				if (msg.getMessage() == 258 && msg.getWParam() == 'e') reaction[0] = WinMsgListener.eIReaction_Forward_To_Parent;
				if (msg.getMessage() == 257) keyUps.add(msg.getWParam());
			}
			catch (ComJniException e)
			{
				throw new RuntimeException(e);
			}
		};
		// Messages 258, 0x201 and 257 are registered. The assertion on seen also expects message 8
		// to be reported after the click.
		ax.registerWinMsgListener(258, l);
		ax.registerWinMsgListener(0x201, l);
		ax.registerWinMsgListener(257, l);
		// Focus starts on the AWT button, so the click can show the control taking focus away from
		// it.
		EventQueue.invokeAndWait(after::requestFocus);
		settle();
		assertEquals(after, focusOwner(after));
		click(ax);
		assertTrue(seen.contains(8L) && seen.contains(0x201L), "" + seen);
		// click[0] is the window that got the click. It must be a descendant of the component's
		// own native window.
		assertTrue(Util.isChild((int) Util.getJHWND(ax), (int) click[0]), "the control's window in the frame's");
		// lParam packs y in the high 16 bits and x in the low 16. For a click at (150, 80) that is
		// 80 << 16 | 150 = 0x500096.
		assertArrayEquals(new long[] {1, ax.getHeight() / 2 << 16 | ax.getWidth() / 2, ax.getWidth() / 2, ax.getHeight() / 2},
			java.util.Arrays.copyOfRange(click, 1, 5), "MK_LBUTTON, lParam, x, y");
		assertEquals(ax, focusOwner(ax), "message 8 gives the control AWT focus");
		StringBuilder typed = new StringBuilder();
		ax.addKeyListener(new KeyAdapter() { public void keyTyped(KeyEvent e) { typed.append(e.getKeyChar()); } });
		// Typing a, b, c and e should leave "ac" in the control and "e" in the KeyListener, with a
		// key-up for all four keys.
		type(KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_E);
		IDispatch d = IDispatchJCW.getIDispatchFromUnknown(ax.getUnknown());
		assertEquals("ac", d.invokeGet("Text").getString(), "the dropped and the forwarded key do not reach the control");
		assertEquals("e", typed.toString(), "the forwarded key reaches the component's own KeyListener");
		assertEquals(List.of(0x41L, 0x42L, 0x43L, 0x45L), keyUps, "WM_KEYUP carries the virtual-key code (VK_A...)");
		assertTrue(seen.contains(258L));

		// Once 258 is unregistered, the listener no longer sees it and nothing drops it, so 'd'
		// reaches the control.
		ax.unregisterWinMsgListener(258, l);
		seen.clear();
		type(KeyEvent.VK_D);
		assertEquals("acd", d.invokeGet("Text").getString());
		assertFalse(seen.contains(258L), "an unselected message is not reported");

		// Tab is expected to move focus from the control back to the AWT button.
		type(KeyEvent.VK_TAB);
		assertEquals(after, focusOwner(after), "Tab leaves the control");
	}

	@Test
	void controlInsideAScrollPaneIsClippedToTheViewport() throws Exception
	{
		// The 400x400 control sits in a 400x600 view inside a 200x150 frame, so only part of it is
		// visible.
		JActiveX ax = new JActiveX(CONTROL);
		ax.addAxEventListener(events);
		ax.setPreferredSize(new java.awt.Dimension(400, 400));
		JPanel view = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		view.setPreferredSize(new java.awt.Dimension(400, 600));
		view.add(ax);
		JScrollPane sp = new JScrollPane(view);
		JFrame f = new JFrame("scroll");
		f.getContentPane().add(sp);
		show(f, 200, 150);
		IDispatch d = IDispatchJCW.getIDispatchFromUnknown(ax.getUnknown());
		d.invokePut("BackColor", new Variant(RED));
		settle();
		Component vp = sp.getViewport();
		assertEquals(RED, pixel(vp, 5, 5));
		// The vertical scroll bar lies beside the viewport. Red there would mean the native window
		// reaches past the viewport.
		assertNotEquals(RED, pixel(sp.getVerticalScrollBar(), 5, 20), "nothing of the control over the scroll bar");
		// Scrolling the view to y 350 leaves the control's last 50 pixels at the top of the
		// viewport.
		EventQueue.invokeAndWait(() -> sp.getViewport().setViewPosition(new Point(0, 350)));
		settle();
		assertEquals(RED, pixel(vp, 5, 5));
		// The bottom of the viewport is now past y 400 of the view, below the control.
		assertNotEquals(RED, pixel(vp, 5, vp.getHeight() - 3), "below the control's end the view shows");
	}

	@Test
	void creatorHostsControlsInNewWindowsUntilFinishHost() throws Exception
	{
		Frame f = new Frame("hosts");
		windows.add(f);
		f.setSize(200, 150);
		// The frame's native window must exist before its handle is taken below.
		EventQueue.invokeAndWait(() -> f.setVisible(true));
		settle();
		// Registers the library's ActiveX classes before AxCreator is used directly, without an
		// ActiveX component.
		com.obtenex.comjni.Dll.RegisterActiveXDll();
		com.obtenex.axjni.impl.AxCreator c = new com.obtenex.axjni.impl.AxCreator();
		int frame = (int) Util.getHWND(f);
		// In-out arrays: each starts with the parent handle and comes back holding the new child
		// window's handle.
		int[] one = {frame}, two = {frame};
		IDispatch d = IDispatchJCW.getIDispatchFromUnknown(c.hostNew("StandIn.Control", one));
		IDispatch e = IDispatchJCW.getIDispatchFromUnknown(c.hostNewCLSID(new Guid[] {CONTROL}, two));
		assertTrue(Util.isChild(frame, one[0]) && Util.isChild(frame, two[0]) && one[0] != two[0], "new child windows");
		d.invokePut("BackColor", new Variant(RED));
		e.invokePut("BackColor", new Variant(GREEN));	// the later window lies on top
		settle();
		// Both control windows cover the frame's centre, so the later, green one is what shows
		// there.
		assertEquals(GREEN, pixel(f, f.getWidth() / 2, f.getHeight() / 2));
		// finishHost ends the window with that handle. The control stays reachable through e but
		// reports Visible false.
		c.finishHost(two[0]);
		settle();
		assertFalse(e.invokeGet("Visible").getBoolean());
		assertEquals(RED, pixel(f, f.getWidth() / 2, f.getHeight() / 2), "the later window is gone");
		// A second finishHost on a handle that is already ended is expected to throw.
		assertEquals(0x80070006, assertThrows(ComJniException.class, () -> c.finishHost(two[0])).ErrorCode);	// E_HANDLE
		// Releasing the creator ends the window it still hosts, here d's.
		c.release();
		assertFalse(d.invokeGet("Visible").getBoolean(), "the creator's release ends its windows");
	}

	@Test
	void reparentingKeepsTheControlAndRemovalDestroysIt() throws Exception
	{
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Each live control is expected to add one property listener to the focus manager, and
		// destroying it to remove that listener.
		int listeners = focus.getPropertyChangeListeners().length;
		ActiveX ax = new ActiveX(CONTROL);
		ax.addAxEventListener(events);
		// With reparenting on, moving the component to another frame keeps the same control
		// instead of destroying it.
		ax.setReparenting(true);
		Frame one = new Frame("one"), two = new Frame("two");
		one.add(ax);
		show(one, 200, 150);
		IDispatch d = IDispatchJCW.getIDispatchFromUnknown(ax.getUnknown());
		d.invokePut("BackColor", new Variant(RED));
		windows.add(two);
		two.setSize(250, 150);
		EventQueue.invokeAndWait(() -> { one.remove(ax); two.add(ax); two.setVisible(true); });
		settle();
		// A done count still at 1 shows the move did not destroy the control. The colour set
		// before the move is also kept.
		assertEquals(1, done.getCount(), "no done event while reparenting");
		assertEquals(RED, IDispatchJCW.getIDispatchFromUnknown(ax.getUnknown()).invokeGet("BackColor").getInt());
		assertEquals(RED, pixel(ax, ax.getWidth() - 5, ax.getHeight() - 5), "shown in the new window");
		// With reparenting off, the next removal destroys the control, fires done and gives up the
		// focus listener.
		ax.setReparenting(false);
		EventQueue.invokeAndWait(() -> two.remove(ax));
		assertTrue(done.await(5, TimeUnit.SECONDS), "removal destroys it");
		assertNull(ax.getUnknown());
		assertEquals(listeners, focus.getPropertyChangeListeners().length, "the focus manager lets go of it");
		// Adding the component back and validating is expected to create a new control, which
		// registers one focus listener again.
		EventQueue.invokeAndWait(() -> { two.add(ax); two.validate(); });
		settle();
		assertNotNull(ax.getUnknown(), "added again, it makes a new control");
		assertEquals(listeners + 1, focus.getPropertyChangeListeners().length);
	}
}
