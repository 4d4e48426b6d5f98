/*
 * Carries a status message and code, both kept as plain strings with no parsing or checking.
 * toString prints them in a bracketed form.
 */
package com.telrotor.optp.app.Model.Combos.ComboDetail;

public class Response {
    private String Message;

    private String Code;

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getCode ()
    {
        return Code;
    }

    public void setCode (String Code)
    {
        this.Code = Code;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Message = "+Message+", Code = "+Code+"]";
    }
}
