/*
 * Sends registration and password-reset emails built from one shared HTML template. Both public
 * methods turn the verification's hash into a link through mailContent. Each sends that content as
 * HTML, with no attachments, to the verification's email. Each then returns a response carrying
 * only a message. The link's base comes from the oms.registration.baseurl property.
 */
package org.bravedex.service.impl;

import com.vyom.athena.base.dto.BaseResponseDTO;

import java.util.ArrayList;

import org.bravedex.external.service.EmailSenderService;
import org.bravedex.repository.mysql.entity.UserVerification;
import org.bravedex.service.UserMailService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UserMailServiceImpl implements UserMailService {

    private static final Logger log = LoggerFactory.getLogger(UserMailServiceImpl.class);

    /**
     * Prefix for every link. mailContent appends "/" itself, so a value that already ends in a
     * slash produces a double slash.
     */
    @Value("${oms.registration.baseurl}")
    private String registrationBaseUrl;

    @Autowired
    private EmailSenderService emailSenderService;

    private static final String REG_MAIL_SUBJECT = "Complete your registration with Freight Operations!";
    private static final String FP_MAIL_SUBJECT = "Reset your Freight Operations password !";

    /**
     * $regLink and $task are placeholders that mailContent substitutes. The rest of the markup is
     * sent exactly as written, and it is identical for both kinds of mail.
     */
    private static final String REG_MAIL_TEMPLATE = "<div style=\"background: #e63633;height: 100%;font-size: 15px;max-width: 800px;margin: auto;font-family:sans-serif;\">\n"
            + "   <table width=\"100%\">\n"
            + "      <tbody>\n"
            + "         <tr>\n"
            + "            <td style=\"background:white\"><img style=\"text-align:left;padding:10px;width:170px\" src=\"http://i.imgur.com/mwHmBCN.png?1\"></td>\n"
            + "         </tr>\n"
            + "         <tr></tr>\n"
            + "      </tbody>\n" + "   </table>\n"
            + "   <div style=\"background:white;min-height: 150px;margin:15px 15px 0 15px;border-radius:7px;padding:20px\">\n"
            + "      <table width=\"100%\">\n" + "         <tbody>\n" + "            <tr>\n"
            + "               <td style=\"text-align:left; font-size: 18px;\"> Hello User "
            + "<br><br>Welcome to <b>Freight Operations</b>"
            + " platform. Click on this <b><span><a href=\"$regLink\">link</a></span></b> to $task !</td>\n"
            + "            </tr>\n" + "         </tbody>\n" + "      </table>\n" + "   </div>\n"
            + "   <table style=\"width:100%; padding:20px; color:white\">\n" + "      <tbody>\n"
            + "         <tr>\n" + "            <td> For further assistance " + "contact us at <b><span>support@freight-ops.example</span></b></td>\n"
            + "         </tr>\n" + "      </tbody>\n" + "   </table>\n" + "</div>";


    @Override
    public BaseResponseDTO sendRegistrationMail(UserVerification userVerification) {
        // The "register" context selects both the /register path in the link and the registration
        // wording in the template.
        String mailContent = mailContent("register", userVerification.getHashValue());
        emailSenderService.sendEmailWithAttachment(userVerification.getEmail(), REG_MAIL_SUBJECT,
                mailContent, "text/html", new ArrayList<>());
        log.info("Registration email triggered for email {}", userVerification.getEmail());
        BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
        baseResponseDTO.setMessage("Registration email triggered");
        return baseResponseDTO;
    }

    @Override
    public BaseResponseDTO sendForgotPasswordMail(UserVerification userVerification) {
        String mailContent = mailContent("resetpass", userVerification.getHashValue());
        // An empty list is passed because these mails carry no attachments. The response message
        // is set only after this call returns.
        emailSenderService.sendEmailWithAttachment(userVerification.getEmail(), FP_MAIL_SUBJECT,
                mailContent, "text/html", new ArrayList<>());
        log.info("Reset password email triggered for email {}", userVerification.getEmail());
        BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
        baseResponseDTO.setMessage("Check mail to reset password");
        return baseResponseDTO;
    }

    /**
     * Builds the link as base + "/" + context + "?token=" + hash. For example, base B, context
     * "resetpass" and hash h1 give B/resetpass?token=h1. Any context other than "register" selects
     * the reset wording. String.replace substitutes every occurrence of each placeholder.
     */
    private String mailContent(String context, String hash) {
        String regLink = registrationBaseUrl + "/" + context + "?token=" + hash;
        return REG_MAIL_TEMPLATE.replace("$regLink", regLink).replace("$task",
                "register".equals(context) ? "complete you registration" : "reset you password");
    }
}
