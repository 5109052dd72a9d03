/*
 * Shows a modal grid of texture buttons and returns the file name of the chosen texture. A static
 * block loads each listed image from the ixrilio/textures resources once, keyed by its name, and a
 * single shared dialog is built lazily. getTexture places that dialog around the mouse pointer,
 * clears the previous choice and shows it. Because the dialog is application modal, setVisible
 * blocks until a click hides it, and the name the click handler stored is then returned.
 * getTextureIcon maps that name back to its icon.
 */
package ixrilio;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class TextureDialog extends JDialog {
	public static TextureDialog theDialog = null;
	/**
	 * Builds the shared dialog ahead of first use; later calls keep the existing one.
	 */
	public static void buildDialog () {
		if (theDialog == null)
			theDialog = new TextureDialog();	
	}
	public static String getTexture() {
		if (theDialog == null)
			theDialog = new TextureDialog();	
		// center dialog on mouse
		Point p = MouseInfo.getPointerInfo().getLocation();
		// Subtracting half the size puts the pointer at the centre; only the left and top edges
		// are clamped at zero.
		p.x -= theDialog.getWidth()/2;
		p.y -= theDialog.getHeight()/2;
		if (p.x < 0) p.x = 0;
		if (p.y < 0) p.y = 0;
		theDialog.setLocation(p.x,p.y);		
		theDialog.selectedTexture = null; // closed without a choice, it answers none
		theDialog.setVisible(true);
		return theDialog.getSelectedTexture();	
	}
	/**
	 * Null when the dialog was closed without a choice, otherwise the icon stored under the chosen
	 * name.
	 */
	public static ImageIcon getTextureIcon() {
		String t = getTexture();
		if (t == null)
			return null;
		return textures.get(t);
	}
	/**
	 * Keys are the entries of textureNames, and each icon's description is the same name, which
	 * textureChosen reads back.
	 */
	public static Hashtable<String, ImageIcon> textures = new Hashtable<String, ImageIcon>();
	public static String[] textureNames = {
		"4x8_Ruins.a.0.jpg",
		"Brick_1011186.JPG",
		"Brick_extremely_uniform.JPG",
		"Brick_house.JPG",
		"Brick_long_short_pattern_9261511.JPG",
		"Brick_red_brick_wall_4193171.JPG",
		"Brick_texture.jpg",
		"Brick_young_stone_wall_4183025.JPG",
		"Brush_brambles_blackberry.JPG",
		"Brush_cloverlike_leaves_150301.JPG",
		"Brush_coniferous_hedge_9103203.JPG",
		"Brush_repetitive_plants_texture.jpg",
		"Brush_small_green_leaves_5140162.JPG",
		"Brush_small_green_leaves_5140163.JPG",
		"Brush_varied_wet_leaves_2162815.JPG",
		"Bush_foliage_150299.JPG",
		"Ceramic_texture.jpg",
		"Cloth_blue_silk_2020005.JPG",
		"Cloth_coarse_2020106.JPG",
		"Clouds.jpg",
		"Concrete_170835.JPG",
		"Concrete_brick_closeup_3141197.JPG",
		"Fabric_artificial_texture.jpg",
		"Fabric_crumpled.JPG",
		"Fabric_denim.jpg",
		"Fabric_fine_patterned.JPG",
		"Fabric_leather_like.JPG",
		"Fabric_orange_silky_material_2090299.JPG",
		"Fabric_paper_texture.jpg",
		"Fabric_satin_9271311.JPG",
		"Fabric_towel.jpg",
		"Fire.jpg",
		"Grass_fallen_flowers.JPG",
		"Grass_green_long.JPG",
		"Grass_ground_weeds_9091081.JPG",
		"Grass_leaves_texture.jpg",
		"Grass_long_clover_9091072.JPG",
		"Grass_long_green_9091074.JPG",
		"Grass_weedy_grass_clover_9091077.JPG",
		"Rock_beach_pebbles_7090578.JPG",
		"Rock_boulders_4250905.JPG",
		"Rock_loose_stones_texture.jpg",
		"Rock_Molten_lava.jpg",
		"Rock_newly_poured_asphalt_9291589.JPG",
		"Rock_other_stone.jpg",
		"Rock_pebbles_011703.JPG",
		"Rock_pebbles_4250903.JPG",
		"Rock_pebbles_B150356.JPG",
		"Rock_stone_3250163.JPG",
		"Rock_stone_wall_square_bricks_4183049.JPG",
		"Rock_stone_wall_texture.jpg",
		"Sand.jpg",
		"Sandstone.jpg",
		"Sand_beach_drainage_lines_1010527.JPG",
		"Sand_mud_texture.jpg",
		"Sand_sahara_patterns_220511.JPG",
		"Sand_sahara_patterns_220512.JPG",
		"Sand_sahara_patterns_220513.JPG",
		"Sand_soil_texture.jpg",
		"Sand_texture.jpg",
		"Sand_uniform_concrete_160801.JPG",
		"SRD_Booths.jpg",
		"SRD_Round Bar tables.gif",
		"Water_Ocean.jpg",
		"Water_over_coral_reef_303786.JPG",
		"Water_small_waves_6110062.JPG",
		"Water_small_waves_closeup_6110061.JPG",
		"Water_tree_reflections_in_waves_9160015.JPG",
		"Wood_4x2_WoodenFloor.a.180.jpg",
		"Wood_4x2_WoodenFloor.a.270.jpg",
		"Wood_1163208.JPG",
		"Wood_1163214.JPG",
		"Wood_3030645.JPG",
		"Wood_dull.JPG",
		"Wood_fake_plastic_formica.JPG",
		"Wood_flat_texture.jpg",
		"Wood_grain_3030646.JPG",
		"Wood_manufactured_texture.jpg",
		"Wood_plain_2260578.JPG",
		"Wood_plain_2260581.JPG",
		"Wood_plastic_artificial_4131427.JPG",
		"Wood_texture_9271241.JPG",
		"Wood_varnish_9271244.JPG",
		"Wood_with_knot_3030647.JPG",
	};
	static {
		// first, initialize icons
		for (int i = 0; i < textureNames.length; ++i) {
			// Each name is looked up on the classpath, for example /ixrilio/textures/Fire.jpg.
			ImageIcon icon = new ImageIcon(TextureDialog.class.getResource("/ixrilio/textures/" + textureNames[i]));
			icon.setDescription(textureNames[i]);
			textures.put(textureNames[i], icon);
		}
	}
	private String selectedTexture;
	public String getSelectedTexture() {
		return selectedTexture;
	}
	/**
	 * This is the default constructor
	 */
	public TextureDialog() {
		super();
		initialize();
		for (int i = 0; i < textureNames.length; ++i) {
			// ad hoc interpretation of descriptive strings
			int index = textureNames[i].indexOf('.');
			String s = textureNames[i].substring(0,index);
			s = s.replace('_',' ');
			JButton jButton = new JButton();
			jButton.setIcon(textures.get(textureNames[i]));
			jButton.setToolTipText(s);
			jButton.setPreferredSize(new Dimension(100, 30));
			// Every button shares the same handler; the clicked button is told apart by its icon.
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					textureChosen(evt);
				}				
			});
			// The buttons go into the content pane, a plain JPanel that lays them out in rows with
			// FlowLayout by default.
			add(jButton);
		}
	}

	/**
	 * Initializes this
	 */
	private void initialize() {
		this.setTitle("Select Drawing Texture");
		this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		// Height grows with the name count: with the 84 names listed, 84*40/7+20 = 500 pixels, at
		// a fixed width of 770.
		this.setSize(770,textureNames.length*40/7+20);
		this.setContentPane(getJContentPane());
	}

	JPanel jContentPane;
	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Created once and reused on later calls.
		if (jContentPane == null) {
			jContentPane = new JPanel();
		}
		return jContentPane;
	}

	/**
	 * Hiding the dialog ends the blocking setVisible in getTexture. The icon's description holds
	 * the file name set in the static block, so the answer is always a key of textures.
	 */
	private void textureChosen(java.awt.event.ActionEvent evt) {
		setVisible(false);
		JButton b = (JButton) evt.getSource();
		ImageIcon i = (ImageIcon) b.getIcon();
		selectedTexture = i.getDescription();
	}

}
