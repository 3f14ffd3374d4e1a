/*
 * Drives the colour-spotting game window from JUnit, with each test opening a fresh stage through
 * the game class's start method. openWindow finds the controls by their place in the layout or by
 * id. Tests then choose menu items, type values, fire Start and click points on the canvas, and
 * check which controls are disabled and what the label shows. Every body runs on the FX thread
 * through onFx. oddBlock reads the painted board back so that clicks can aim at the block with the
 * different colour.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Plays the real window as a user does: menu items, fields with Enter, the Start button and clicks on the canvas.
class s21a1067Test {

	/**
	 * Set afresh by openWindow before each test, and read only on the FX thread.
	 */
	private Stage stage;
	private MenuBar menuBar;
	private TextField boardField, roundField;
	private Button startButton;
	private Canvas canvas;
	private Label resultLabel;

	/**
	 * Unlike Runnable, this lets a test body throw checked exceptions straight through to onFx.
	 */
	private interface FxBody {
		void run() throws Exception;
	}

	@BeforeAll
	static void startToolkit() {
		// The toolkit can be started only once per JVM, so this runs once for the whole class.
		Platform.startup(() -> {
		});
		// Without this, hiding the last stage in closeWindow could shut the toolkit down before
		// the next test opens its window.
		Platform.setImplicitExit(false);
	}

	// Runs a test body on the FX thread and hands its failure back to JUnit.
	private static void onFx(FxBody body) throws Throwable {
		FutureTask<Void> task = new FutureTask<>(() -> {
			body.run();
			return null;
		});
		Platform.runLater(task);
		try {
			// Blocks the JUnit thread until the body ends; after 30 seconds a TimeoutException
			// fails the test.
			task.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Unwrapping lets an assertion error surface as itself rather than as an
			// ExecutionException.
			throw e.getCause();
		}
	}

	@BeforeEach
	void openWindow() throws Throwable {
		onFx(() -> {
			stage = new Stage();
			new s21a1067().start(stage);
			BorderPane root = (BorderPane) stage.getScene().getRoot();
			menuBar = (MenuBar) root.getTop();
			VBox mainBox = (VBox) root.getCenter();
			HBox canvasBox = (HBox) mainBox.getChildren().get(0);
			canvas = (Canvas) canvasBox.getChildren().get(0);
			// These casts and indexes follow the layout that start builds: canvas box first, label
			// second, Start as the fifth child of the grid beside the canvas.
			startButton = (Button) ((GridPane) canvasBox.getChildren().get(1)).getChildren().get(4);
			resultLabel = (Label) mainBox.getChildren().get(1);
			boardField = (TextField) root.lookup("#men");
			roundField = (TextField) root.lookup("#kaisuu");
		});
	}

	@AfterEach
	void closeWindow() throws Throwable {
		onFx(() -> stage.hide());
	}

	/**
	 * Fires the first item, across all menus, whose text matches exactly, and fails the test if
	 * none does.
	 */
	private void choose(String text) {
		for (Menu menu : menuBar.getMenus()) {
			for (MenuItem item : menu.getItems()) {
				if (text.equals(item.getText())) {
					item.fire();
					return;
				}
			}
		}
		fail("no menu item " + text);
	}

	private void enter(TextField field, String text) {
		field.setText(text);
		// setText alone does not run the field's action handler, while firing an ActionEvent does,
		// as pressing Enter would.
		field.fireEvent(new ActionEvent());
	}

	private void click(Point2D point) {
		// MouseEvent takes scene coordinates, so the canvas-local point is converted first; the
		// event is a single primary-button click.
		Point2D scene = canvas.localToScene(point);
		canvas.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, scene.getX(), scene.getY(), 0, 0,
				MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null));
	}

	// Whether each menu, the board field, the round field, Start and the canvas are disabled, in that order.
	private List<Boolean> disabled() {
		return List.of(menuBar.getMenus().get(0).isDisable(), menuBar.getMenus().get(1).isDisable(),
				boardField.isDisable(), roundField.isDisable(), startButton.isDisable(), canvas.isDisable());
	}

	// Reads an n × n board off the canvas and returns the centre of its one odd block, then of a usual one.
	private Point2D[] oddBlock(int n) {
		PixelReader pixels = canvas.snapshot(null, null).getPixelReader();
		// n blocks and n - 1 gaps of 5 pixels fill the width; a 400-pixel canvas with n = 3 would
		// give blocks (400 - 10) / 3 = 130 wide.
		double length = (canvas.getWidth() - (n - 1) * 5) / n;
		Map<Color, List<Point2D>> byColor = new LinkedHashMap<>();
		for (int row = 0; row < n; row++) {
			for (int col = 0; col < n; col++) {
				double x = col * (length + 5), y = row * (length + 5);
				Point2D centre = new Point2D(x + length / 2, y + length / 2);
				// Colours are grouped by exact equality of the centre pixel, so each block must be
				// filled with one flat colour.
				byColor.computeIfAbsent(pixels.getColor((int) centre.getX(), (int) centre.getY()), c -> new ArrayList<>())
						.add(centre);
				if (col < n - 1) {
					// The middle of the gap to the right of each block must show the white
					// background.
					assertEquals(Color.WHITE, pixels.getColor((int) (x + length + 2.5), (int) centre.getY()));
				}
			}
		}
		assertEquals(2, byColor.size(), "the board is one colour pair");
		List<List<Point2D>> groups = new ArrayList<>(byColor.values());
		// Sorting by group size puts the single odd block first; a 2 × 2 board gives groups of 1
		// and 3.
		groups.sort((a, b) -> a.size() - b.size());
		assertEquals(1, groups.get(0).size(), "exactly one odd block");
		// Neither colour may be white, so a cleared canvas cannot pass as a board.
		assertFalse(byColor.containsKey(Color.WHITE));
		return new Point2D[] { groups.get(0).get(0), groups.get(1).get(0) };
	}

	@Test
	void windowOpensWithBothMenusAndTheControlsOff() throws Throwable {
		onFx(() -> {
			assertTrue(stage.isShowing());
			assertEquals("色彩感覚トレーニングアプリ", stage.getTitle());
			assertEquals(List.of("盤面数の選択", "ラウンド数の選択"), menuBar.getMenus().stream().map(Menu::getText).toList());
			assertEquals(List.of(false, false, true, true, true, true), disabled());
		});
	}

	@Test
	void startTurnsOnOnlyOnceBothMenusAreSet() throws Throwable {
		onFx(() -> {
			choose("4×4");
			assertTrue(startButton.isDisable());
			choose("5回");
			assertFalse(startButton.isDisable());
			// Opening the board field withdraws the chosen size, so Start stays off until a size
			// is entered or picked again.
			choose("盤面数を設定");
			assertFalse(boardField.isDisable());
			assertTrue(startButton.isDisable());
			choose("2×2");
			assertTrue(boardField.isDisable());
			assertFalse(startButton.isDisable());
			choose("ラウンド数を設定");
			assertFalse(roundField.isDisable());
			assertTrue(startButton.isDisable());
			enter(roundField, "4");
			assertFalse(startButton.isDisable());
		});
	}

	@Test
	void typedValuesSetTheGameAndBadOnesTurnStartOff() throws Throwable {
		onFx(() -> {
			choose("盤面数を設定");
			choose("ラウンド数を設定");
			for (TextField field : List.of(boardField, roundField)) {
				for (String bad : new String[] { "0", "-2", "abc", "" }) {
					// Both fields are reset to valid values before each bad value, so only that
					// one value turns Start off.
					enter(boardField, "7");
					enter(roundField, "2");
					assertFalse(startButton.isDisable());
					enter(field, bad);
					assertTrue(startButton.isDisable(), field.getId() + " " + bad);
				}
			}
			enter(roundField, "2");
			enter(boardField, "85");
			assertTrue(startButton.isDisable(), "a board above 84");
			enter(boardField, "7");
			startButton.fire();
			click(oddBlock(7)[0]);
			// After a correct click in a game that is still running, the label shows the next
			// round's number.
			assertEquals("2", resultLabel.getText());
			click(oddBlock(7)[0]);
			assertEquals("2回クリックしました（正答率100.00%）", resultLabel.getText());
		});
	}

	@Test
	void startDrawsABoardWithOneOddBlockAndLocksTheSettings() throws Throwable {
		onFx(() -> {
			choose("4×4");
			choose("3回");
			startButton.fire();
			oddBlock(4);
			assertEquals("1", resultLabel.getText());
			assertEquals(List.of(true, true, true, true, true, false), disabled());
		});
	}

	@Test
	void onlyAClickOnTheOddBlockEndsTheRound() throws Throwable {
		onFx(() -> {
			choose("3×3");
			choose("5回");
			startButton.fire();
			Point2D[] blocks = oddBlock(3);
			// A click on a usual block neither advances the round nor moves the odd block.
			click(blocks[1]);
			assertEquals("1", resultLabel.getText());
			assertEquals(blocks[0], oddBlock(3)[0]);
			click(blocks[0]);
			assertEquals("2", resultLabel.getText());
			oddBlock(3);
		});
	}

	@Test
	void lastRoundShowsTheScoreAndRestoresTheSetupForASecondGame() throws Throwable {
		onFx(() -> {
			choose("2×2");
			choose("ラウンド数を設定");
			enter(roundField, "3");
			startButton.fire();
			click(oddBlock(2)[1]);
			for (int i = 0; i < 3; i++) {
				click(oddBlock(2)[0]);
			}
			// Four clicks with three right gives 3 / 4 = 75.00%.
			assertEquals("4回クリックしました（正答率75.00%）", resultLabel.getText());
			assertEquals(Color.WHITE, canvas.snapshot(null, null).getPixelReader().getColor(100, 100));
			// The round field stays enabled here because the rounds were typed in, while the board
			// field stays off because a preset size was chosen.
			assertEquals(List.of(false, false, true, false, false, true), disabled());

			// The settings from the last game are kept, so Start works again without choosing
			// anything.
			startButton.fire();
			assertEquals("1", resultLabel.getText());
			for (int i = 0; i < 3; i++) {
				click(oddBlock(2)[0]);
			}
			assertEquals("3回クリックしました（正答率100.00%）", resultLabel.getText());
		});
	}
}
