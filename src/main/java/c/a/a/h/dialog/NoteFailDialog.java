/*
 * Failure note dialog showing a message, with an OK button that dismisses it.
 */
package c.a.a.h.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanreza.paysdk.R;

public class NoteFailDialog extends BaseDialog
{
  public TextView mContent;
  public String mMsg;

  public NoteFailDialog(Context paramContext)
  {
    super(paramContext);
  }

  @Override
  public View createView()
  {
    View localView = dialog.getLayoutInflater().inflate(R.layout.nemo_pay_dialog_note_fail, null);
    // mMsg is still null here because this runs from the BaseDialog constructor, so the text
    // starts empty and a message must be set on mContent later.
    mContent = ((TextView)localView.findViewById(R.id.dialog_content));
    mContent.setText(mMsg);
    ((Button)localView.findViewById(R.id.dialog_ok_Btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        NoteFailDialog.this.dismiss();
      }
    });
    return localView;
  }
}
