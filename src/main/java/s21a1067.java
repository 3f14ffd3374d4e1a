/*
 * Runs a JavaFX colour-perception game: a square grid of blocks is drawn in one colour with a
 * single block in a close shade, and the player clicks that block once per round. Board size and
 * round count come from the two radio menus or, for their last items, from the text fields after
 * Enter; each source sets a flag, and the start button is enabled only while both flags are true.
 * The start button and each correct click call drawCanvas, which locks the setup controls,
 * repaints the grid and records the odd block's bounds in fields that the mouse handler tests.
 * After the last round the mouse handler shows the finish image and the accuracy, restores the
 * saved control states and zeroes the counters.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class s21a1067 extends Application {

	private Canvas canvas;
	private GraphicsContext graphicsContext;
	/**
	 * Canvas-coordinate bounds of the odd block, written by drawCanvas on every redraw and read by
	 * the click handler; both ends are inclusive.
	 */
	private double blockMinX, blockMinY, blockMaxX, blockMaxY;
	/**
	 * Number of clicks that landed on the odd block; at the end of a game it equals round, because
	 * only hits advance count_round.
	 */
	private int count_right = 0;

	private int boardSize;
	private int round;// ラウンド数
	/**
	 * count_round counts finished rounds, and count_touch counts every click, hit or miss, so
	 * count_touch is never below count_right.
	 */
	private int count_round = 0, count_touch = 0;
	private Label resultLabel;
	private MenuBar menuBar;
	private Menu boardMenu, roundMenu;
	private RadioMenuItem[] boardItems = new RadioMenuItem[6];
	private RadioMenuItem[] roundItems = new RadioMenuItem[5];
	private TextField boardField, roundField;
	/**
	 * True only after a valid board size has been taken from the menu or the field; together with
	 * roundSet it decides whether the start button may be enabled.
	 */
	private boolean boardSet = false;
	private boolean roundSet = false;
	private Button startButton;
	/**
	 * Enabled states of the two fields and the button at the moment Start was pressed, so the end
	 * of a game can put them back even though drawCanvas disables them all.
	 */
	private boolean savedBoardDisabled, savedRoundDisabled, savedButtonDisabled;

	private Image finishImage;

	public void start(Stage stage) throws Exception {
		String[] boardItemTexts = { "2×2", "3×3", "4×4", "5×5", "6×6", "盤面数を設定" };
		// These ids, not the visible texts, are what MyEventHandler_menu compares against, so each
		// text must keep the id at the same index.
		String[] boardItemIDs = { "2", "3", "4", "5", "6", "option1" };

		String[] roundItemTexts = { "3回", "5回", "7回", "10回", "ラウンド数を設定" };
		String[] roundItemIDs = { "3round", "5round", "7round", "10round", "option2" };

		menuBar = new MenuBar();
		menuBar.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, null, null)));
		boardMenu = new Menu("盤面数の選択");
		roundMenu = new Menu("ラウンド数の選択");

		ToggleGroup boardGroup = new ToggleGroup();
		ToggleGroup roundGroup = new ToggleGroup();

		for (int i = 0; i < boardItems.length; i++) {
			boardItems[i] = new RadioMenuItem(boardItemTexts[i]);
			boardItems[i].setId(boardItemIDs[i]);
			boardItems[i].setToggleGroup(boardGroup);
		}
		for (int i = 0; i < roundItems.length; i++) {
			roundItems[i] = new RadioMenuItem(roundItemTexts[i]);
			roundItems[i].setId(roundItemIDs[i]);
			roundItems[i].setToggleGroup(roundGroup);
		}

		ObservableList<Menu> menuList = menuBar.getMenus();
		menuList.add(boardMenu);
		menuList.add(roundMenu);

		ObservableList<MenuItem> boardMenuItems = boardMenu.getItems();
		for (int i = 0; i < boardItems.length; i++) {
			// Index 5 is the custom-size item, so the separator sits between the fixed sizes and
			// it.
			if (i == 5) {
				boardMenuItems.add(new SeparatorMenuItem());
			}
			boardMenuItems.add(boardItems[i]);

		}

		ObservableList<MenuItem> roundMenuItems = roundMenu.getItems();
		for (int i = 0; i < roundItems.length; i++) {
			// Index 4 is the custom-round item and gets the same separator.
			if (i == 4) {
				roundMenuItems.add(new SeparatorMenuItem());
			}
			roundMenuItems.add(roundItems[i]);
		}

		// drawCanvas divides this width among the blocks, so changing the size changes the block
		// length and the smallest usable board.
		canvas = new Canvas(500, 500);
		graphicsContext = canvas.getGraphicsContext2D();
		graphicsContext.setFill(Color.WHITE);
		graphicsContext.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		// Stays disabled until Start is pressed, so clicks before a game neither count as touches
		// nor test stale block bounds.
		canvas.setDisable(true);// 最初からクリック不可

		resultLabel = new Label();

		Label boardLabel = new Label("盤面数を設定して下さい");
		boardLabel.setFont(new Font(24));
		Label roundLabel = new Label("ラウンド数を設定して下さい");
		roundLabel.setFont(new Font(24));

		boardField = new TextField();
		boardField.setPromptText("7×7の場合は7と入力して下さい");
		boardField.setPrefSize(200, 50);
		boardField.setId("men");
		boardField.setDisable(true);

		roundField = new TextField();
		roundField.setPromptText("11回の場合は11と入力して下さい");
		roundField.setPrefSize(200, 50);
		roundField.setId("kaisuu");
		roundField.setDisable(true);

		startButton = new Button("スタート");
		startButton.setPrefSize(300, 100);
		startButton.setFont(new Font(30));
		startButton.setGraphic(new ImageView("click.png"));
		startButton.setDisable(true);

		resultLabel.setFont(new Font(30));
		resultLabel.setTextFill(Color.CHOCOLATE);
		resultLabel.setPrefSize(500, 100);
		resultLabel.setAlignment(Pos.CENTER);
		resultLabel.setWrapText(true);

		finishImage = new Image("gekijou_end_oshimai.png");

		EventHandler<ActionEvent> handler1 = new MyEventHandler_menu();
		// The handler is attached to the menus rather than to each item; item action events bubble
		// up to their Menu, and the handler reads the clicked item from the event target.
		boardMenu.addEventHandler(ActionEvent.ANY, handler1);
		roundMenu.addEventHandler(ActionEvent.ANY, handler1);

		EventHandler<ActionEvent> handler2 = new MyEventHandler_text();
		boardField.addEventHandler(ActionEvent.ANY, handler2);
		roundField.addEventHandler(ActionEvent.ANY, handler2);

		EventHandler<ActionEvent> handler3 = new MyEventHandler_button();
		startButton.addEventHandler(ActionEvent.ANY, handler3);

		EventHandler<MouseEvent> handler4 = new MyEventHandler_mouse();
		canvas.addEventHandler(MouseEvent.ANY, handler4);

		GridPane grid = new GridPane();
		grid.add(boardLabel, 0, 0);
		grid.add(boardField, 0, 1);
		grid.add(roundLabel, 0, 10);
		grid.add(roundField, 0, 11);
		grid.add(startButton, 0, 30);
		grid.setPadding(new Insets(20));
		grid.setVgap(5);

		HBox canvasBox = new HBox();
		ObservableList<Node> canvasBoxchildren = canvasBox.getChildren();
		canvasBoxchildren.add(canvas);
		canvasBoxchildren.add(grid);

		VBox mainBox = new VBox();
		ObservableList<Node> mainBoxchildren = mainBox.getChildren();
		mainBoxchildren.add(canvasBox);
		mainBoxchildren.add(resultLabel);
		mainBox.setPadding(new Insets(5));

		BorderPane rootPane = new BorderPane();
		rootPane.setTop(menuBar);
		rootPane.setCenter(mainBox);

		stage.setScene(new Scene(rootPane));
		stage.setTitle("色彩感覚トレーニングアプリ");
		stage.show();

	}

	private class MyEventHandler_menu implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent e) {

			// The button is disabled before the flags are examined, so it becomes enabled again
			// only if both flags are true after this choice.
			startButton.setDisable(true);

			RadioMenuItem item = (RadioMenuItem) e.getTarget();
			String id = item.getId();
			if (id.equals("2")) {
				boardSize = 2;
				boardField.setDisable(true);
				boardSet = true;
			}
			if (id.equals("3")) {
				boardSize = 3;
				boardField.setDisable(true);
				boardSet = true;

			}
			if (id.equals("4")) {
				boardSize = 4;
				boardField.setDisable(true);
				boardSet = true;

			}
			if (id.equals("5")) {
				boardSize = 5;
				boardField.setDisable(true);
				boardSet = true;

			}
			if (id.equals("6")) {
				boardSize = 6;
				boardField.setDisable(true);
				boardSet = true;

			}
			// Choosing the custom item clears boardSet, so Start stays disabled until a valid
			// number is entered in the field and Enter is pressed, even if a fixed size was chosen
			// earlier.
			if (id.equals("option1")) {
				boardField.setDisable(false);
				boardSet = false;

			}

			if (id.equals("3round")) {
				round = 3;
				roundField.setDisable(true);
				roundSet = true;
			}
			if (id.equals("5round")) {
				round = 5;
				roundField.setDisable(true);
				roundSet = true;
			}
			if (id.equals("7round")) {
				round = 7;
				roundField.setDisable(true);
				roundSet = true;
			}
			if (id.equals("10round")) {
				round = 10;
				roundField.setDisable(true);
				roundSet = true;
			}

			// Same as the custom board item: roundSet stays false until the round field accepts a
			// number.
			if (id.equals("option2")) {
				roundField.setDisable(false);
				roundSet = false;

			}

			if (boardSet && roundSet) {
				startButton.setDisable(false);
			}

		}

	}

	private class MyEventHandler_text implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent e) {

			TextField field = (TextField) e.getTarget();
			String id = field.getId();
			// This runs when Enter is pressed in a field. Zero, negative or non-numeric input, or a
			// board above 84 (where drawCanvas would make each block narrower than one pixel, too
			// small to see or to click), clears that value's flag and leaves the stored number
			// unchanged.
			if (id.equals("men")) {

				try {

					int boardSizeInput = Integer.parseInt(field.getText());
					if (boardSizeInput > 0 && boardSizeInput <= 84) {
						boardSet = true;
						boardSize = boardSizeInput;
					} else {
						boardSet = false;
					}

				} catch (NumberFormatException ex) {
					boardSet = false;
				}
			}

			if (id.equals("kaisuu")) {
				try {
					int roundInput = Integer.parseInt(field.getText());
					if (roundInput > 0) {
						roundSet = true;
						round = roundInput;
					} else {
						roundSet = false;
					}

				} catch (NumberFormatException ex) {
					roundSet = false;
				}
			}

			// Unlike the menu handler, this handler also disables the button explicitly, so an
			// invalid entry turns off a Start that was on.
			if (boardSet && roundSet) {
				startButton.setDisable(false);
			} else {
				startButton.setDisable(true);
			}

		}
	}

	private class MyEventHandler_button implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent e) {
			// Start is pressed only while the button is enabled, so savedButtonDisabled is false
			// here and the button comes back enabled after the game.
			savedBoardDisabled = boardField.isDisable();
			savedRoundDisabled = roundField.isDisable();
			savedButtonDisabled = startButton.isDisable();
			// The label shows the 1-based number of the current round, starting at 1.
			resultLabel.setText("" + (count_round + 1));

			drawCanvas();

		}

	}

	private class MyEventHandler_mouse implements EventHandler<MouseEvent> {

		@Override
		public void handle(MouseEvent e) {

			// The handler is registered for all mouse events, so this test keeps presses, moves
			// and drags from counting as touches.
			if (e.getEventType() == MouseEvent.MOUSE_CLICKED) {

				double x = e.getX();
				double y = e.getY();
				count_touch++;
				// Clicks in the 5-pixel gaps or on ordinary blocks fall outside the box; they
				// raise count_touch but do not advance the round.
				if (blockMinX <= x && x <= blockMaxX && blockMinY <= y && y <= blockMaxY) {

					count_right++;
					count_round++;

					// Example: round = 3 with clicks miss, hit, miss, hit, hit ends here with
					// count_touch = 5 and count_right = 3, giving 60.00%. count_touch is at least
					// 1 at this point, so the division cannot be by zero.
					if (count_round >= round) {

						// canvasに終了画像を描画して終了を知らせる
						graphicsContext.setFill(Color.WHITE);
						graphicsContext.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						graphicsContext.drawImage(finishImage, 0, 0, canvas.getWidth(), canvas.getHeight());

						// resultにタッチ回数、正答率の表示
						double accuracy = (double) count_right / count_touch * 100;

						String accuracy_text = String.format("%.2f", accuracy);
						resultLabel.setText(count_touch + "回クリックしました（正答率" + accuracy_text + "%）");

						canvas.setDisable(true);
						boardMenu.setDisable(false);// 再度選択できるよう ボタンやメニューバーを戻す
						roundMenu.setDisable(false);
						// Restoring the saved states keeps a custom-entry field editable if it was
						// editable before the game, while boardSize, round and both flags are left
						// as they were, so Start can replay the same settings.
						boardField.setDisable(savedBoardDisabled);
						roundField.setDisable(savedRoundDisabled);
						startButton.setDisable(savedButtonDisabled);

						count_right = 0;// 得点やラウンド数を0にリセット
						count_round = 0;
						count_touch = 0;

					} else {

						// Each correct click draws a new grid with a fresh random position and
						// colour pair; the position may repeat.
						drawCanvas();

						resultLabel.setText("" + (count_round + 1));

					}

				}

			}

		}

	}

	private void drawCanvas() {
		// 各組の0番目が通常ブロック、1番目が正解ブロックの色
		Color[][] palette = {

				{ Color.PAPAYAWHIP, Color.BLANCHEDALMOND }, { Color.MOCCASIN, Color.NAVAJOWHITE },
				{ Color.LIGHTSLATEGREY, Color.SLATEGRAY },

				{ Color.NAVY, Color.DARKBLUE }, { Color.LIGHTSKYBLUE, Color.SKYBLUE }, { Color.LIGHTBLUE, Color.POWDERBLUE },

				{ Color.TURQUOISE, Color.MEDIUMTURQUOISE }, { Color.DARKCYAN, Color.TEAL },
				{ Color.GREEN, Color.FORESTGREEN },

				{ Color.PALEGREEN, Color.LIGHTGREEN }, { Color.SPRINGGREEN, Color.MEDIUMSPRINGGREEN },
				{ Color.SIENNA, Color.SADDLEBROWN },

				{ Color.MAROON, Color.DARKRED }, { Color.BROWN, Color.FIREBRICK }, { Color.LIGHTCORAL, Color.SALMON },

				{ Color.CORAL, Color.TOMATO }, { Color.ORANGERED, Color.RED }, { Color.PINK, Color.LIGHTPINK },

				{ Color.VIOLET, Color.ORCHID }, { Color.DARKORCHID, Color.DARKVIOLET },
				{ Color.DARKMAGENTA, Color.PURPLE }

		};

		// Math.random() is below 1, so both indices fall in 0..boardSize-1 and always name a block
		// that exists.
		int index_x = (int) (Math.random() * boardSize);
		int index_y = (int) (Math.random() * boardSize);
		// There are 21 colour pairs, and the pair is chosen anew each round independently of the
		// board size.
		int index_c = (int) (Math.random() * palette.length);

		// The canvas is enabled and every setup control is disabled on every call, so neither size
		// nor round count can change in the middle of a game.
		canvas.setDisable(false);
		boardMenu.setDisable(true);
		roundMenu.setDisable(true);
		boardField.setDisable(true);
		roundField.setDisable(true);
		startButton.setDisable(true);

		graphicsContext.setFill(Color.WHITE);
		graphicsContext.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

		// Solves n blocks plus n-1 gaps of 5 pixels across the width; for n = 4, (500 - 15) / 4 =
		// 121.25, so the blocks start at x = 0, 126.25, 252.5 and 378.75, and the last one ends
		// exactly at 500.
		double blockLength = (canvas.getWidth() - (boardSize - 1) * 5) / boardSize;

		for (int ii = 0; ii < boardSize; ii++) {

			for (int jj = 0; jj < boardSize; jj++) {

				// jj is the column and ii the row; each step moves by one block length plus the
				// 5-pixel gap.
				double x = jj * (blockLength + 5);
				double y = ii * (blockLength + 5);

				graphicsContext.setFill(palette[index_c][0]);
				graphicsContext.fillRect(x, y, blockLength, blockLength);

				// index_x picks the column (jj) and index_y picks the row (ii). Both are uniform
				// over 0..boardSize-1, so exactly one block per round gets the second palette
				// colour and stores its bounds.
				if (index_x == jj && index_y == ii) {

					graphicsContext.setFill(palette[index_c][1]);
					graphicsContext.fillRect(x, y, blockLength, blockLength);

					// These bounds are the only link to the click handler, which uses them until
					// the next call overwrites them.
					blockMinX = x;
					blockMinY = y;
					blockMaxX = blockMinX + blockLength;
					blockMaxY = blockMinY + blockLength;

				}

			}
		}

	}

	public static void main(String[] args) {
		// Starts the JavaFX runtime, which builds this class and calls start with the primary
		// stage.
		launch(args);
	}

}
