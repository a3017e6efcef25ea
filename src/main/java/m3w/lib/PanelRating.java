/*
 * Lays out a vertical rating form: three question labels read line by line from a language text
 * file, each followed by a 0 to 10 slider, then an OK button with the action command "rating
 * finished". The sliders and the button are public fields, so callers read the answers and listen
 * for the button through them. The file's charset comes from the framework's "charset" property,
 * falling back to UTF-8. Any exception while building is printed and swallowed, leaving the panel
 * partly built and any fields not reached yet null.
 */
package m3w.lib;

import java.awt.Component;
import java.awt.Font;
import java.io.InputStream;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import m3w.fw.Framework;
import m3w.fw.GUIIconButton;

/**
 * Panel for rating the puzzle playing experience.
 */

public class PanelRating extends JPanel {
	
	public JSlider slider1;
	public JSlider slider2;
	public JSlider slider3;
	public JButton btnFinished;
    
	/** Creates a rating panel in the given language.*/
	public PanelRating(String lang) {
		int gapDistance;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		// the question texts are read from the language file
		try {
			// The file name embeds the language code, e.g. "en" reads
			// /m3w/resources/lang/rating.en.txt; if no such resource exists the stream is null and
			// building fails into the catch below.
			InputStream in = getClass().getResourceAsStream("/m3w/resources/lang/rating." + lang + ".txt");
			String charEncoding = Framework.getFW().getProperty("charset", "UTF-8");
			Scanner sc = new Scanner(in, charEncoding);
			// The 32-pixel vertical gap separates each slider from the next question.
			gapDistance = 32;
			// Each nextLine call consumes one question, so the file needs at least three lines;
			// fewer make Scanner throw NoSuchElementException.
			add(createLabel("1. " + sc.nextLine()));
			slider1 = createSlider();
			add(slider1);
			add(Box.createVerticalStrut(gapDistance));
			add(createLabel("2. " + sc.nextLine()));
			slider2 = createSlider();
			add(slider2);
			add(Box.createVerticalStrut(gapDistance));
			add(createLabel("3. " + sc.nextLine()));
			slider3 = createSlider();
			add(slider3);
			add(Box.createVerticalStrut(gapDistance));
			btnFinished = new GUIIconButton("/m3w/resources/buttons/ok.png");
			btnFinished.setAlignmentX(Component.LEFT_ALIGNMENT);
			btnFinished.setActionCommand("rating finished");
			add(btnFinished);
			sc.close();
			in.close();
		} catch (Exception e) {
			System.err.println("Exception during the Rating panel constructor.\n" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a rating panel in the default language (Hungarian).
	 */
	@Deprecated
	public PanelRating() {
		int gapDistance;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		// the question texts are read from the language file
		try {
			// Same steps as the language constructor, with the Hungarian file fixed.
			InputStream in = getClass().getResourceAsStream("/m3w/resources/lang/rating.hu.txt");
			String charEncoding = Framework.getFW().getProperty("charset", "UTF-8");
			Scanner sc = new Scanner(in, charEncoding);
			gapDistance = 32;
			add(createLabel("1. " + sc.nextLine()));
			slider1 = createSlider();
			add(slider1);
			add(Box.createVerticalStrut(gapDistance));
			add(createLabel("2. " + sc.nextLine()));
			slider2 = createSlider();
			add(slider2);
			add(Box.createVerticalStrut(gapDistance));
			add(createLabel("3. " + sc.nextLine()));
			slider3 = createSlider();
			add(slider3);
			add(Box.createVerticalStrut(gapDistance));
			btnFinished = new GUIIconButton("/m3w/resources/buttons/ok.png");
			btnFinished.setAlignmentX(Component.LEFT_ALIGNMENT);
			btnFinished.setActionCommand("rating finished");
			add(btnFinished);
			sc.close();
			in.close();
		} catch (Exception e) {
			System.err.println("Exception during the Rating panel constructor.\n" + e.getMessage());
			e.printStackTrace();
		}
	}
    
	// Helper method
	private JSlider createSlider() {
		JSlider slider;
		slider = new JSlider();
		// Range 0 to 10 with a tick every 1 and snapping, so only whole values can be chosen; the
		// slider starts at 0.
		slider.setMinimum(0);
		slider.setMaximum(10);
		slider.setValue(0);
		slider.setPaintTicks(true);
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setMajorTickSpacing(1);
		slider.createStandardLabels(1);
		slider.setAlignmentX(Component.LEFT_ALIGNMENT);
		return slider;
	}
	
	// Helper method
	private JLabel createLabel(String text) { 
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(JLabel.LEFT);
		// Large bold labels stacked at the left edge to line up with the sliders and button.
		label.setFont(new Font("Verdana", Font.BOLD, 28));
		label.setOpaque(false);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}
}
