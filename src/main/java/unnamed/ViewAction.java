/*
 * On execute, code 0 refreshes the view through ViewTagHelper.refresh; any other code casts the
 * view to HostView and calls refreshHost, both with 9.
 */
package unnamed;

import android.view.View;

public final class ViewAction implements ViewCallback
{
	public final int executionCode;
    public final View view;

    public ViewAction(View v, int code)
    {
        executionCode = code;
        view = v;
    }

	@Override
	public final void execute()
	{		
        int c = executionCode;
        switch (c)
        {
        case 0:
            ViewTagHelper.refresh(view, 9);
            break;
        default:
            ViewTagHelper.refreshHost((HostView) view, 9);
            break;
        }
	}
}
