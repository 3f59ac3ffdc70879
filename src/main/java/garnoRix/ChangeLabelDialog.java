/*
 * A small dialog with one text field and one button that lets the user edit a single label string.
 * The constructor puts the given value into the field. Pressing the button records OK, copies the
 * field text into labelValue and hides the dialog. Closing the window records CANCEL and leaves
 * labelValue as it was. A caller reads getStatus and then getLabelValue once the dialog is no
 * longer visible.
 */
package garnoRix;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import utils.MyFuncs;

public class ChangeLabelDialog extends JDialog {

	/**
	 * Outcome of one showing of the dialog; status stays null until the button is pressed or the
	 * window is closed.
	 */
	public enum TSTATUS {
		OK,
		CANCEL
	}
	
	private TSTATUS status;
	public TSTATUS getStatus() {
		return status;
	}

	/**
	 * Returns the text captured when the button was pressed, or the constructor or setLabelValue
	 * value if the user has not confirmed.
	 */
	public String getLabelValue() {
		return labelValue;
	}

	/**
	 * Updates both the stored value and the visible field so that they agree before the dialog is
	 * shown again.
	 */
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
		label.setText(labelValue);
	}

	/**
	 * Edits typed into the field reach this only through jButton1ActionPerformed, so a cancelled
	 * dialog keeps the earlier value.
	 */
	private String labelValue;
	private JButton jButton1;
	private JTextField label;
	
    public ChangeLabelDialog(Dialog parent, boolean modal, String labelValue) {
        super(parent, modal);
        // initComponents must run first because it creates the text field that the next lines
        // fill.
        initComponents();
		this.labelValue = labelValue;
		label.setText(labelValue);
		// Centering comes after initComponents has called pack, so the dialog already has its
		// final size.
		MyFuncs.setLocationCenter(this);
    }

	private void initComponents() {
		label = new JTextField();
		jButton1 = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Изменить релятор");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jButton1.setText("Ок");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(
												label,
												GroupLayout.PREFERRED_SIZE,
												173,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButton1)
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		layout.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout.createParallelGroup(
														GroupLayout.Alignment.BASELINE)
														.addComponent(
																label,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(jButton1))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		pack();
	}

	/**
	 * Hides rather than disposes the dialog; for a modal dialog this returns control to the code
	 * that showed it, with status and labelValue set.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		status = TSTATUS.OK;
		labelValue = label.getText();
		setVisible(false);
	}

	/**
	 * The field text is not copied here, so after a close getLabelValue still returns the value
	 * from before the user's edits.
	 */
	private void formWindowClosing(WindowEvent evt) {
		status = TSTATUS.CANCEL;
	}
}
